/*
 * Drives the parameter-tab screens of MainActivity under Robolectric against a StandInBms whose
 * registers each test presets before connecting. A test opens a group, waits with until while the
 * looper runs and read replies fill the rows, then types into a row with set. It then checks the
 * stored register, the last request frame in bms.frames, the latest toast or the save button
 * colour. RecordingMain keeps what writeWithApply receives, so the older fragment pages can be
 * checked without a connection. The last test covers the chip id, the password levels and keeping
 * a typed password.
 */
package com.raltalia.bms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.raltalia.bms.R;
import com.raltalia.bms.bluetooth.BmsBluetoothInst;
import com.raltalia.bms.repository.BmsReadParser;
import com.raltalia.bms.standin.StandInBms;
import com.raltalia.bms.standin.StandInHost;
import com.raltalia.bms.ui.paramset.HallMeasureFragment;
import com.raltalia.bms.ui.paramset.ParamSettingsDetailsActivity;
import com.raltalia.bms.ui.paramset.ProtectSettingFragment;
import com.raltalia.bms.ui.paramset.PwdSetFragment;
import com.raltalia.bms.ui.permission.PermissionCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The parameter forms and the permission screen, opened from the parameter tab, against the stand-in BMS.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamSettingsJobsTest {
    /**
     * Set again in setUp before each test; register presets are put on it before
     * BluetoothJobsTest.connectedMain is called.
     */
    StandInBms bms;

    @Before
    public void setUp() {
        bms = BluetoothJobsTest.installedBms();
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the menu row of this group on the parameter tab and opens the screen it starts. */
    private static <T extends Activity> T openGroup(MainActivity main, int title, Class<T> screen) {
        // AppStartTest.openMenuRow taps the row on tab 1 titled with this string resource and
        // returns the started screen as the given class.
        return AppStartTest.openMenuRow(main, 1, title, screen);
    }

    private static ParamSettingsDetailsActivity openForm(MainActivity main, int title) {
        return openGroup(main, title, ParamSettingsDetailsActivity.class);
    }

    private static ViewGroup rows(ParamSettingsDetailsActivity form) {
        return form.findViewById(R.id.container);
    }

    private static List<String> values(ParamSettingsDetailsActivity form) {
        // The tests index this list by row, so index 4 is the value of the fifth row.
        return BluetoothJobsTest.texts(rows(form), R.id.valueTv);
    }

    /**
     * Fills valueEt and clicks setTv; the write and its echo arrive later, so callers wait with
     * until before checking.
     */
    private static void set(View row, String value) {
        ((EditText) row.findViewById(R.id.valueEt)).setText(value);
        row.findViewById(R.id.setTv).performClick();
    }

    private static void until(BooleanSupplier cond) {
        // Runs the looper through StandInHost.idleUntil with a limit of 5000 and fails the test if
        // the condition is still false then.
        assertTrue(StandInHost.idleUntil(cond, 5000));
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null" instead of throwing, so until can poll
        // this before any toast is shown.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The last request frame with this function code. */
    private byte[] lastFrame(int fc) {
        // Each match overwrites the last, so the result is the most recent frame; null when no
        // frame has this code.
        byte[] last = null;
        // Byte 2 holds the function code; masking with 0xFF compares it unsigned, so codes from
        // 0x80 up still match.
        for (byte[] f : bms.frames) if ((f[2] & 0xFF) == fc) last = f;
        return last;
    }

    private static int color(Button button) {
        // Throws ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    // ---------------------------------------------------------------- forms

    @Test
    public void eachGroupReadsItsBlockAndShowsItsValuesWithUnits() {
        // 4200 at 0 shows as "4.200V" (thousandths) in row 0, and 580 at 8 shows as "58.0V"
        // (tenths) in row 4.
        bms.setU16(0, 4200).setU16(8, 580);                                 // voltage
        // -10 at 68 shows as "-10℃" in row 6, so this block is read signed.
        bms.setU16(56, 65).setU16(68, -10);                                 // temperature
        // 300_000_000 at 162 shows as "300.0AH", one AH being 1_000_000; 16 gives "16S" and 3
        // gives "3N".
        bms.setU16(154, 16).setU32(162, 300_000_000L).setU16(196, 3).setText(262, "BAT-0001", 32);
        // 9600 gives "9600N" in row 0, 150 gives "15.0A" in row 7 and 3300 gives "3.300V" in row
        // 10.
        bms.setU16(592, 9600).setU16(606, 150).setU16(612, 3300)            // factory
                .setBytes(576, new byte[]{0x12, 0x34, (byte) 0xAB}).setText(668, "20240501", 8);
        // 3000 shows as "300.0A" in row 0 of the system block, and 3300 as "3.300V" in row 6.
        bms.setU16(298, 3000).setU16(310, 3300);                            // system
        MainActivity main = BluetoothJobsTest.connectedMain();

        ParamSettingsDetailsActivity form = openForm(main, R.string.voltage_params);
        until(() -> values(form).get(4).equals("58.0V"));
        assertEquals(24, values(form).size());
        assertEquals("4.200V", values(form).get(0));

        ParamSettingsDetailsActivity temp = openForm(main, R.string.temperature_params);
        until(() -> values(temp).get(6).equals("-10℃"));
        assertEquals("65℃", values(temp).get(0));

        ParamSettingsDetailsActivity pack = openForm(main, R.string.battery_pkg_params);
        // The top text field fills apart from the rows, so the wait covers both before either is
        // asserted.
        until(() -> values(pack).get(5).equals("300.0AH")
                && !BluetoothJobsTest.texts(pack.findViewById(R.id.top_container), R.id.valueEt).isEmpty());
        // Row 7 was never set and reads "0.0AH".
        assertEquals(List.of("16S", "300.0AH", "0.0AH", "3N"), List.of(values(pack).get(1), values(pack).get(5),
                values(pack).get(7), values(pack).get(8)));
        assertEquals(List.of("BAT-0001"), BluetoothJobsTest.texts(pack.findViewById(R.id.top_container), R.id.valueEt));

        ParamSettingsDetailsActivity factory = openForm(main, R.string.factory_params);
        View footer = factory.findViewById(R.id.footer_container);
        until(() -> values(factory).get(10).equals("3.300V")
                && !BluetoothJobsTest.texts(footer, R.id.valueEt).get(2).isEmpty());
        assertEquals(List.of("9600N", "15.0A"), List.of(values(factory).get(0), values(factory).get(7)));
        List<String> fields = BluetoothJobsTest.texts(footer, R.id.valueEt);
        assertEquals(11, fields.size());
        // Field 0 shows sixteen bytes as hex: the three bytes set at 576, then 13 zero bytes.
        assertEquals("1234AB" + "00".repeat(13), fields.get(0));
        assertEquals(List.of("HW-V1.0", "SW-V1.0.0", "20240501"), List.of(fields.get(2), fields.get(3), fields.get(5)));
        assertEquals("BOOT-V1.0", fields.get(8));

        ParamSettingsDetailsActivity sys = openForm(main, R.string.sys_params);
        until(() -> values(sys).get(6).equals("3.300V"));
        assertEquals(15, values(sys).size());
        assertEquals("300.0A", values(sys).get(0));
        View passwords = sys.findViewById(R.id.footer_container);
        List<String> names = BluetoothJobsTest.texts(passwords, R.id.nameTv);
        assertEquals(Arrays.asList(sys.getResources().getStringArray(R.array.permission_params_set_array)), names);
        set(((ViewGroup) passwords.findViewById(R.id.custom_edit_container)).getChildAt(1), "24682468");
        until(() -> bms.text(338, 8).equals("24682468"));
    }

    @Test
    public void writingAValueShowsTheEchoAndTheSaveButtonStaysRedUntilApplied() {
        MainActivity main = BluetoothJobsTest.connectedMain();
        ParamSettingsDetailsActivity pack = openForm(main, R.string.battery_pkg_params);
        // With nothing preset, row 1 reads "0S", which shows that the first read is done.
        until(() -> values(pack).get(1).equals("0S"));
        Button save = pack.findViewById(R.id.saveBtn);

        int red = ContextCompat.getColor(pack, R.color.red);
        set(rows(pack).getChildAt(1), "20");
        until(() -> values(pack).get(1).equals("20S") && color(save) == red);
        // Bytes 5 to 7 of the 0x22 frame are 2, then 20 low byte first and 0 high byte.
        assertArrayEquals(new byte[]{2, 20, 0}, Arrays.copyOfRange(lastFrame(0x22), 5, 8));
        assertEquals(pack.getString(R.string.click_application), toast());

        // The echo toast text repeats, so the toast count, not the text, shows that a new one
        // arrived.
        int toasts = ShadowToast.shownToastCount();
        set(rows(pack).getChildAt(5), "250");
        until(() -> values(pack).get(5).equals("250.0AH") && ShadowToast.shownToastCount() > toasts);
        // "250" in row 5 becomes 250_000_000 in the 32-bit register.
        assertEquals(250_000_000L, bms.u32(162));
        assertEquals(4, lastFrame(0x22)[5]);
        assertEquals(red, color(save));
        int echoes = ShadowToast.shownToastCount();
        set(rows(pack).getChildAt(5), "4000.1");                            // past what a float holds
        until(() -> values(pack).get(5).equals("4000.1AH") && ShadowToast.shownToastCount() > echoes);
        // 4_000_100_000 exceeds Integer.MAX_VALUE, and floats near it step by 256, so the assert
        // checks that the exact value arrives.
        assertEquals(4_000_100_000L, bms.u32(162));

        save.performClick();
        int applied = ContextCompat.getColor(pack, R.color.colorPrimary);
        // Clicking save puts control 7 in bms.controls, after which the button turns back to
        // colorPrimary.
        until(() -> bms.controls.contains(7) && color(save) == applied);
    }

    @Test
    public void limitAndPermissionErrorsShowTheirToastOrOfferThePermissionScreen() {
        // The top of the limit set on 0, 4500, appears as "4.500" in the toast below.
        bms.limit(0, 2500, 4500).writeLevel(2, 3);
        MainActivity main = BluetoothJobsTest.connectedMain();
        ParamSettingsDetailsActivity form = openForm(main, R.string.voltage_params);
        until(() -> values(form).size() == 24 && values(form).get(0).equals("0.000V"));

        set(rows(form).getChildAt(0), "4.6");
        // 4.6 exceeds the 4.500 maximum, so the toast names row 0 from settings_vol_array and
        // gives the limit.
        until(() -> toast().equals(form.getString(R.string.settings_larger_than_max,
                form.getResources().getStringArray(R.array.settings_vol_array)[0], "4.500")));
        // The rejected value never reaches register 0.
        assertEquals(0, bms.u16(0));

        set(rows(form).getChildAt(1), "3.2");
        until(() -> toast().equals(form.getString(R.string.current_no_permission)));
        // Besides the toast, a refused write starts PermissionCheckActivity.
        assertEquals(PermissionCheckActivity.class.getName(), AppStartTest.nextStarted(main).getComponent().getClassName());

        // After readLevel on 0 and 2, the reopened form leaves rows 0 and 1 empty and opens a
        // dialog.
        bms.readLevel(0, 2);
        bms.readLevel(2, 2);
        ParamSettingsDetailsActivity locked = openForm(main, R.string.voltage_params);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("", ""), values(locked).subList(0, 2));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the looper run, so the start made by the dialog button is recorded.
        StandInHost.idleFor(100);
        assertEquals(PermissionCheckActivity.class.getName(), AppStartTest.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aLockedTemperatureBlockReadSignedAlsoOffersThePermissionScreen() {
        // Same lock on the temperature block at 56 and 58: row 0 stays empty and the dialog shows.
        bms.readLevel(56, 2);
        bms.readLevel(58, 2);
        MainActivity main = BluetoothJobsTest.connectedMain();
        ParamSettingsDetailsActivity temp = openForm(main, R.string.temperature_params);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("", values(temp).get(0));
    }

    @Test
    public void gprsRowsWriteWith0x26ToTheirAddress() {
        MainActivity main = BluetoothJobsTest.connectedMain();
        ParamSettingsDetailsActivity gprs = openForm(main, R.string.gprs_params);
        ViewGroup footer = gprs.findViewById(R.id.footer_container).findViewById(R.id.custom_edit_container);
        View port = footer.getChildAt(5);                                   // row 4 (after the separator of rows 0-2)
        ((EditText) port.findViewById(R.id.editText)).setText("8080");
        // The port is set first, so it is entry 0 of gprsWrites.
        port.findViewById(R.id.setTv).performClick();
        View host = footer.getChildAt(4);                                   // row 3
        ((EditText) host.findViewById(R.id.editText)).setText("mqtt.example");
        host.findViewById(R.id.setTv).performClick();
        until(() -> bms.gprsWrites.size() == 2);
        assertEquals(618, bms.gprsWrites.get(0).address());
        // 8080 is 0x1F90, sent low byte first.
        assertArrayEquals(new byte[]{(byte) 0x90, 0x1F}, bms.gprsWrites.get(0).data());
        assertEquals(554, bms.gprsWrites.get(1).address());
        // The host goes out as its ASCII bytes alone, with no padding or terminator.
        assertArrayEquals("mqtt.example".getBytes(StandardCharsets.US_ASCII), bms.gprsWrites.get(1).data());
    }

    /** The home screen, keeping what the older settings pages send instead of sending it. */
    public static class RecordingMain extends MainActivity {
        /**
         * Filled in call order; the test reads the last entry, or clears the list before a step.
         */
        final List<byte[]> sent = new ArrayList<>();

        @Override
        public void writeWithApply(byte[] data) {
            sent.add(data);
        }
    }

    private static View shownPage(MainActivity main, Fragment page) {
        // The 100 of idle time lets the fragment create its view; getView would be null otherwise.
        main.navToFragment(page);
        StandInHost.idleFor(100);
        return page.getView();
    }

    @Test
    public void olderSettingsPagesShowTheirRowsAndSendWhatIsTyped() {
        RecordingMain main = Robolectric.buildActivity(RecordingMain.class).setup().get();
        BmsReadParser.Singleton();
        // The pause and tire lengths set on the shared parser appear as the hall page's two rows.
        BmsReadParser.getBmsRead().setPauseLength(12);
        BmsReadParser.getBmsRead().setTireLength(2000);
        View hall = shownPage(main, HallMeasureFragment.newInstance());
        assertEquals(List.of("12", "2000"), BluetoothJobsTest.texts(hall, R.id.valueTv));

        View protect = shownPage(main, ProtectSettingFragment.newInstance());
        set(((ViewGroup) protect.findViewById(R.id.container)).getChildAt(0), "4.004");
        // "4.004" goes out as 4004 = 0x0FA4 after 0x03, high byte first, unlike the little-endian
        // writes above.
        assertArrayEquals(new byte[]{0x03, 0x0F, (byte) 0xA4}, Arrays.copyOfRange(main.sent.get(main.sent.size() - 1), 2, 5));

        View pwd = shownPage(main, PwdSetFragment.newInstance());
        // Cleared so that only the frames of this confirm are counted.
        main.sent.clear();
        ((EditText) pwd.findViewById(R.id.pwdEt)).setText("12345678");
        pwd.findViewById(R.id.confirmBtn).performClick();
        assertEquals(4, main.sent.size());
        for (int i = 0; i < 4; i++) {
            // Frame i carries 0xf1+i and characters 2i and 2i+1: 0xf1 gets '1' and '2', and so on
            // up to 0xf4 with '7' and '8'.
            assertArrayEquals(new byte[]{(byte) (0xf1 + i), (byte) ('1' + 2 * i), (byte) ('2' + 2 * i)},
                    Arrays.copyOfRange(main.sent.get(i), 2, 5));
        }
    }

    // ---------------------------------------------------------------- permission screen

    @Test
    public void permissionScreenReadsTheChipIdAndShowsTheLevelTheDeviceGrants() {
        bms.setPassword(2, "22223333").setAdminPassword((byte) 1, (byte) 2, (byte) 3);
        MainActivity main = BluetoothJobsTest.connectedMain();
        PermissionCheckActivity screen = openGroup(main, R.string.permission_check, PermissionCheckActivity.class);
        TextView chipId = screen.findViewById(R.id.chipIdTv);
        // Each chip id byte shows as a decimal, joined by dots.
        until(() -> chipId.getText().toString().equals("170.187.204.0.0.1.1.0.0.204.187.170"));

        // (byte) 200 is -56 as a Java byte; the expected "200" shows that bytes are printed
        // unsigned.
        bms.chipId = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, (byte) 200};
        screen.findViewById(R.id.refreshIv).performClick();
        until(() -> chipId.getText().toString().equals("1.2.3.4.5.6.7.8.9.10.11.200"));
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Refreshing also copies the shown id to the clipboard.
        assertEquals("1.2.3.4.5.6.7.8.9.10.11.200", clip.getPrimaryClip().getItemAt(0).getText().toString());

        ViewGroup rows = screen.findViewById(R.id.permission_check_container);
        TextView level = screen.findViewById(R.id.permissionTv);
        ((EditText) rows.getChildAt(1).findViewById(R.id.pwd_et)).setText("22223333");
        rows.getChildAt(1).findViewById(R.id.verifyBt).performClick();
        // The level-2 password set above makes the device grant 2, and BmsBluetoothInst.sLevel2Pwd
        // keeps it.
        until(() -> level.getText().toString().equals("2"));
        assertEquals(2, bms.level);
        assertEquals("22223333", BmsBluetoothInst.sLevel2Pwd);

        ((EditText) rows.getChildAt(2).findViewById(R.id.pwd_et)).setText("nope0000");
        rows.getChildAt(2).findViewById(R.id.verifyBt).performClick();
        until(() -> toast().equals(screen.getString(R.string.password_wrong)));
        // A wrong password leaves the shown level at 2.
        assertEquals("2", level.getText().toString());

        ((EditText) rows.getChildAt(5).findViewById(R.id.pwd_et)).setText("1.2.3");
        rows.getChildAt(5).findViewById(R.id.verifyBt).performClick();
        until(() -> level.getText().toString().equals(String.valueOf(StandInBms.ADMIN_LEVEL)));
        byte[] admin = lastFrame(0x23);
        // The 0x23 frame carries address 374, low byte first, in bytes 3 and 4.
        assertEquals(374, (admin[3] & 0xFF) | (admin[4] & 0xFF) << 8);
        // Bytes 5 to 8 are 3, then 1, 2 and 3: each dotted number of "1.2.3" goes out as one byte.
        assertArrayEquals(new byte[]{3, 1, 2, 3}, Arrays.copyOfRange(admin, 5, 9));

        PermissionCheckActivity again = openGroup(main, R.string.permission_check, PermissionCheckActivity.class);
        ViewGroup kept = again.findViewById(R.id.permission_check_container);
        assertEquals("22223333", ((EditText) kept.getChildAt(1).findViewById(R.id.pwd_et)).getText().toString());

        bms.setPassword(2, "44445555");                                     // the view is made anew, the fragment kept
        Fragment checker = again.getSupportFragmentManager().findFragmentById(R.id.content_container);
        again.getSupportFragmentManager().beginTransaction().detach(checker).commitNow();
        again.getSupportFragmentManager().beginTransaction().attach(checker).commitNow();
        ViewGroup remade = again.findViewById(R.id.permission_check_container);
        ((EditText) remade.getChildAt(1).findViewById(R.id.pwd_et)).setText("44445555");
        remade.getChildAt(1).findViewById(R.id.verifyBt).performClick();
        // The verify button on the remade view still works, and the new password replaces the kept
        // one.
        until(() -> "44445555".equals(BmsBluetoothInst.sLevel2Pwd));
    }
}
