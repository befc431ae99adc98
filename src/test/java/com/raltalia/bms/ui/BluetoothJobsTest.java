/*
 * Robolectric tests that drive the app's Bluetooth work against a StandInBms: scanning in the
 * device list, connecting to and saving the tapped device, the home screen filling from the
 * device's live status and falling back to unconnected when the link goes, and the control tab's
 * writes and replies. Fields of the StandInBms are set before or during a test, and the UI is
 * polled with StandInHost.idleUntil until it shows the expected values, so each wait has a timeout
 * rather than a fixed number of steps.
 */
package com.raltalia.bms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalia.bms.R;
import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.inst.BmsInstruction;
import com.raltalia.bms.standin.StandInBms;
import com.raltalia.bms.standin.StandInHost;
import com.raltalia.bms.ui.components.BottomTabs;
import com.raltalia.bms.ui.device.DeviceListActivity;
import com.raltalia.bms.ui.device.DeviceListAdapter;
import com.raltalia.bms.ui.permission.PermissionCheckActivity;
import com.raltalia.bms.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Scan, connect, the live home screen and the control tab, against the stand-in BMS.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {
    /**
     * The device's address; connectedMain saves it as the device to reconnect to, and the tests
     * compare saved preferences against it.
     */
    static final String MAC = "AA:BB:CC:00:00:01";
    StandInBms bms;

    @Before
    public void setUp() {
        StandInHost.enableBluetooth();
        // The device is built here but installed by each test body, so a test chooses when it
        // comes into range.
        bms = new StandInBms(MAC, "ANT-BMS-1");
        StandInHost.bindableService();
    }

    /** Bluetooth on, the stand-in BMS at MAC in range and the service bindable: how the other job tests start. */
    static StandInBms installedBms() {
        StandInHost.enableBluetooth();
        // Unlike setUp, this installs the device at once, so a following connectedMain finds it in
        // range.
        StandInBms bms = new StandInBms(MAC, "ANT-BMS-1").install();
        StandInHost.bindableService();
        return bms;
    }

    /** The home screen of an app that has this device saved, once it is linked and shows its status. */
    static MainActivity connectedMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Saving the MAC under the key the app itself writes after a connect lets MainActivity
        // link to this device on start.
        SharedPrefsUtils.setStringPreference(app, "device-mac-address", MAC);
        MainActivity main = AppStartTest.startMain();
        TextView label = main.findViewById(R.id.stateTv);
        // Linked means the state label shows the device name and at least one cell-voltage row
        // exists; 10000 is allowed for the link and the first status to arrive.
        assertTrue(StandInHost.idleUntil(() -> label.getText().toString().equals("ANT-BMS-1")
                && ((ViewGroup) main.findViewById(R.id.singleVoltageListLyt)).getChildCount() > 0, 10000));
        return main;
    }

    /**
     * Texts of every TextView with that id at or under view, in depth-first child order, so tests
     * can compare lists in screen order.
     */
    static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        collect(view, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }

    @Test
    public void deviceListShowsTheAntDevicesWithTheirCountAfterARefresh() {
        new StandInBms("AA:BB:CC:00:00:03", "XYZ-3").install();
        ActivityController<DeviceListActivity> screen = Robolectric.buildActivity(DeviceListActivity.class).setup();
        DeviceListActivity list = screen.get();
        RecyclerView rows = list.findViewById(R.id.list);
        list.findViewById(R.id.refreshTv).performClick();  // no ANT device around yet
        StandInHost.idleFor(50);
        // bms comes into range only after the refresh, so the scan begun then must still be
        // running; the XYZ device never gets a row.
        bms.install();
        assertTrue(StandInHost.idleUntil(() -> rows.getChildCount() == 1, 5000));
        StandInBms other = new StandInBms("AA:BB:CC:00:00:02", "ANT-BMS-2").install();
        assertTrue(StandInHost.idleUntil(() -> rows.getChildCount() == 2, 5000));
        // The count label follows the rows: two ANT devices, the XYZ one left out.
        assertEquals("2", ((TextView) list.findViewById(R.id.deviceCountTv)).getText().toString());
        assertEquals(Set.of("ANT-BMS-1", "ANT-BMS-2"), Set.copyOf(texts(rows, R.id.nameTv)));

        // Stopping the screen must leave no active LE scan; restarting it brings the list back for
        // the row check below.
        screen.pause().stop();
        assertTrue("leaving the screen stops the scan", shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        screen.start().resume();
        DeviceListAdapter adapter = (DeviceListAdapter) rows.getAdapter();
        BluetoothDevice second = adapter.getCurrentList().get(1);
        adapter.submitList(List.of(second));  // a new scan without the first device: the second row moves up
        assertTrue(StandInHost.idleUntil(() -> rows.getChildCount() == 1, 5000));
        // Neither device accepts a link, so the tap can only start a connect attempt; the state
        // label must still become visible on that moved-up row, showing the tap reached the right
        // position.
        bms.connectable = other.connectable = false;
        rows.getChildAt(0).performClick();
        StandInHost.idleFor(50);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.connectStateTv).getVisibility());
    }

    @Test
    public void tappingADeviceConnectsSavesItAndTheHomeShowsItUntilAnotherIsTapped() {
        bms.install();
        // ANT-BMS-2 is in range but refuses links, so switching to it later can only drop the
        // first link.
        StandInBms silent = new StandInBms("AA:BB:CC:00:00:02", "ANT-BMS-2").install();
        silent.connectable = false;
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppStartTest.startMain();
        DeviceListActivity list = AppStartTest.open(AppStartTest.nextStarted(main), DeviceListActivity.class);
        RecyclerView rows = list.findViewById(R.id.list);
        assertTrue(StandInHost.idleUntil(() -> rows.getChildCount() == 2, 5000));
        row(rows, "ANT-BMS-1").performClick();
        // A successful connect closes the list, saves the MAC as the current device and saves the
        // device's name under its MAC.
        assertTrue(StandInHost.idleUntil(list::isFinishing, 5000));
        assertEquals(MAC, SharedPrefsUtils.getStringPreference(app, "device-mac-address"));
        assertEquals("ANT-BMS-1", SharedPrefsUtils.getStringPreference(app, MAC));
        TextView label = main.findViewById(R.id.stateTv);
        assertTrue(StandInHost.idleUntil(() -> label.getText().toString().equals("ANT-BMS-1"), 5000));

        // Opens the list again from the home screen to switch devices.
        main.findViewById(R.id.deviceListTv).performClick();
        // On a phone the home pauses under the list and stops polling; Robolectric keeps it resumed.
        BmsBluetoothManager.getInstance().isHomeResume = false;
        DeviceListActivity again = AppStartTest.open(AppStartTest.nextStarted(main), DeviceListActivity.class);
        RecyclerView rowsAgain = again.findViewById(R.id.list);
        assertTrue(StandInHost.idleUntil(() -> rowsAgain.getChildCount() == 2, 5000));
        row(rowsAgain, "ANT-BMS-2").performClick();
        // Tapping the other device must clear the home label to unconnected and unlink the first
        // device, although the new one never connects.
        assertTrue(StandInHost.idleUntil(() -> label.getText().toString().equals("未连接") && !bms.isLinked(), 5000));
    }

    /**
     * First row whose name text matches; the AssertionError carries the missing name.
     */
    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i), R.id.nameTv).contains(name)) return rows.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    @Test
    public void homeShowsTheStatusOfTheSavedDeviceItReconnectsToUntilTheLinkIsLost() {
        bms.install();
        // All status values are set before connecting so the first status reply already carries
        // them.
        bms.cells = new int[]{3300, 3412, 3299, 3350};
        bms.temps = new int[]{-5, 26, 27, 25};
        bms.mosTemp = 31;
        bms.balanceTemp = 28;
        bms.soc = 67;
        bms.chargeMos = 1;
        bms.dischargeMos = 0;
        bms.batteryType = new byte[]{(byte) 0xF2, (byte) 0xFA};
        bms.warningFlags = 1L;
        bms.protectFlags = 1L << 3;
        MainActivity main = connectedMain();
        View home = main.findViewById(R.id.container);

        // mProgress is read by reflection from the progress view and must equal the SoC of 67.
        assertEquals(67, (int) ReflectionHelpers.getField(main.findViewById(R.id.progressView), "mProgress"));
        assertEquals(List.of("3.300 V", "3.412 V", "3.299 V", "3.350 V"),
                texts(main.findViewById(R.id.singleVoltageListLyt), R.id.valueTv));
        // Flattens the cell rows so cells.get(i) is cell i's value view, in the order the voltages
        // were given.
        List<TextView> cells = new ArrayList<>();
        ViewGroup cellRows = main.findViewById(R.id.singleVoltageListLyt);
        for (int i = 0; i < cellRows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) cellRows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) cells.add(row.getChildAt(j).findViewById(R.id.valueTv));
        }
        // With 3300, 3412, 3299, 3350 the highest cell (3412, index 1) is red and the lowest
        // (3299, index 2) uses colorPrimary.
        assertEquals(Color.RED, cells.get(1).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimary), cells.get(2).getCurrentTextColor());
        // New values move the extremes: 3420 at index 2 turns red, 3299 at index 3 takes
        // colorPrimary and index 1 falls back to #333333, so colours are recomputed on later
        // statuses, not set once.
        bms.cells = new int[]{3300, 3412, 3420, 3299};
        assertTrue(StandInHost.idleUntil(() -> cells.get(2).getCurrentTextColor() == Color.RED, 5000));
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimary), cells.get(3).getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), cells.get(1).getCurrentTextColor());
        // MOS and balance temperatures carry a space before ℃ and the sensor temperatures none; -5
        // checks that a negative temperature keeps its sign.
        assertTrue(texts(home, R.id.valueTv).containsAll(List.of("31 ℃", "28 ℃", "-5℃", "26℃", "27℃", "25℃", "磷酸铁锂")));
        assertEquals(List.of("空闲", "开启", "关闭", "关闭"), texts(main.findViewById(R.id.mosContainerLyt), R.id.switchTv));
        String[] warnings = main.getResources().getStringArray(R.array.warning_bit_info_array);
        String[] protections = main.getResources().getStringArray(R.array.protect_bit_info_array);
        // Each set bit shows the hint at the bit's index in its array: warning bit 0, and protect
        // bit 3 (1L << 3 = 8).
        assertEquals(List.of(warnings[0]), texts(main.findViewById(R.id.warningInfoContainer), R.id.hintTv));
        assertEquals(List.of(protections[3]), texts(main.findViewById(R.id.protect_info_container), R.id.hintTv));
        TextView hardware = main.findViewById(R.id.hardwareTv), software = main.findViewById(R.id.softwareTv);
        assertTrue(StandInHost.idleUntil(() -> bms.text(620, 16).equals(hardware.getText().toString())
                && bms.text(636, 16).equals(software.getText().toString()), 5000));  // the version read may answer after the status

        // Losing the link must turn the state label back to 未连接 within 5000.
        bms.dropLink();
        TextView label = main.findViewById(R.id.stateTv);
        assertTrue(StandInHost.idleUntil(() -> label.getText().toString().equals("未连接"), 5000));
    }

    @Test
    public void controlTabSendsItsCodesAndShowsTheReply() {
        bms.install();
        MainActivity main = connectedMain();
        ((BottomTabs) main.findViewById(R.id.tabs)).getTabAtPosition(2).performClick();
        StandInHost.idleFor(50);
        View control = AppStartTest.shownFragment(main).getView();
        ViewGroup switches = control.findViewById(R.id.top_switch_container);
        // Child 1 of the top switch container sends control code 6 when checked and 4 when
        // unchecked; the success toast follows the device's reply.
        SwitchCompat charge = switches.getChildAt(1).findViewById(R.id.switchItem);
        charge.setChecked(true);
        assertTrue(StandInHost.idleUntil(() -> bms.controls.contains(6)
                && "执行成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        charge.setChecked(false);
        assertTrue(StandInHost.idleUntil(() -> bms.controls.contains(4), 5000));
        // Row 0 of the control container holds the reset items: item 0 sends 12 and item 1 sends
        // 42, as the waits below check.
        ViewGroup resets = control.findViewById(R.id.control_container);
        ((ViewGroup) resets.getChildAt(0)).getChildAt(0).findViewById(R.id.controlItemLayout).performClick();
        assertTrue(StandInHost.idleUntil(() -> bms.controls.contains(12), 5000));
        // Builds a function-0x51 instruction for address 9 and sends it through
        // MainActivity.write, which must reach the device as well.
        BmsInstruction code9 = new BmsInstruction((byte) 0x51, (byte) 0);
        code9.setAddress(9);
        main.write(code9.getInstruction());  // the older settings screens' write path
        assertTrue(StandInHost.idleUntil(() -> bms.controls.contains(9), 5000));

        // Reply 4 must show the failure toast; reply 3 below must show the no-permission toast and
        // also start PermissionCheckActivity.
        bms.controlResponse = 4;
        ((ViewGroup) resets.getChildAt(0)).getChildAt(1).findViewById(R.id.controlItemLayout).performClick();
        String failed = main.getString(R.string.control_execute_failed);
        assertTrue(StandInHost.idleUntil(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        bms.controlResponse = 3;
        ((ViewGroup) resets.getChildAt(0)).getChildAt(1).findViewById(R.id.controlItemLayout).performClick();
        String noPermission = main.getString(R.string.control_exe_no_permission);
        assertTrue(StandInHost.idleUntil(() -> bms.controls.contains(42)
                && noPermission.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        assertEquals(PermissionCheckActivity.class.getName(), AppStartTest.nextStarted(main).getComponent().getClassName());
    }
}
