/*
 * Robolectric tests for the mine tab's system info, system log and firmware screens, run against a
 * StandInBms and a StandInServer that serves files and stores uploads. Each test connects the home
 * screen through BluetoothJobsTest, opens a mine row through AppStartTest and waits with
 * StandInHost.idleUntil; requests picks the frames bms received by their function byte, so tests
 * can count reads, resends and upgrade starts. The server lives for the whole class, in a
 * temporary directory under target.
 */
package com.raltalia.bms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalia.bms.R;
import com.raltalia.bms.bluetooth.BmsBluetoothManager;
import com.raltalia.bms.standin.StandInBms;
import com.raltalia.bms.standin.StandInHost;
import com.raltalia.bms.standin.StandInServer;
import com.raltalia.bms.ui.mine.MineDetailsActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * The mine tab's screens (system info, system log with upload, firmware) against the
 * stand-in BMS and the stand-in HTTPS server.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * Shared by every test in the class; the test that sets failUploads sets it back.
     */
    static StandInServer server;
    StandInBms bms;

    @BeforeClass
    public static void startServer() throws Exception {
        Files.createDirectories(Paths.get("target"));
        server = new StandInServer(Files.createTempDirectory(Paths.get("target"), "mine-server"));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() {
        bms = BluetoothJobsTest.installedBms();
    }

    /** Taps the mine tab of the home screen, then the row titled title; returns the screen it opens. */
    private static View openMine(MainActivity main, int title) {
        MineDetailsActivity details = AppStartTest.openMenuRow(main, 3, title, MineDetailsActivity.class);
        return AppStartTest.contentFragment(details).getView();
    }

    private static boolean toastShown(String text) {
        // String.valueOf turns a missing toast into "null", so no toast never matches.
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    private List<byte[]> requests(int function) {
        return bms.frames.stream().filter(f -> (f[2] & 0xFF) == function).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ system info

    @Test
    public void systemInfoShowsVersionsBatteryIdChipIdAndProtectCounts() {
        // Texts go into the device at addresses 620 (hardware), 636 (software) and 262 (battery
        // id), with field widths 16, 16 and 32.
        bms.setText(620, "HW-V3.7B-R2C", 16).setText(636, "SW-V2.4.6", 16);
        bms.setText(262, "BAT-0123456789-ABCDEFGHIJKLMNOPQ", 32);
        // The screen's values in order: software, hardware, battery id, chip id, then the twenty
        // protect counts.
        List<String> expected = new ArrayList<>(List.of("SW-V2.4.6", "HW-V3.7B-R2C", "BAT-0123456789-ABCDEFGHIJKLMNOPQ"));
        StringBuilder chip = new StringBuilder();
        // The chip id shows as its bytes in unsigned decimal joined by dots, e.g. 0x0A, 0xFF as
        // 10.255.
        for (byte b : bms.chipId) chip.append(chip.length() == 0 ? "" : ".").append(b & 0xFF);
        expected.add(chip.toString());
        for (int i = 0; i < 20; i++) {
            // Counts 7, 1007, … 19007 differ per row and most exceed one byte.
            bms.protectCounts[i] = 1000 * i + 7;
            expected.add(String.valueOf(1000 * i + 7));
        }
        MainActivity main = BluetoothJobsTest.connectedMain();
        // The software version lands in a static field after connecting; waiting for it means that
        // read has answered before the info screen opens.
        assertTrue(StandInHost.idleUntil(() -> BmsBluetoothManager.softwareVersion.trim().equals("SW-V2.4.6"), 5000));
        View info = openMine(main, R.string.system_info);
        // Values are trimmed since the fixed-width texts may be padded.
        assertTrue(StandInHost.idleUntil(() -> BluetoothJobsTest.texts(info, R.id.valueTv).stream()
                .map(String::trim).collect(Collectors.toList()).equals(expected), 5000));
    }

    // ------------------------------------------------------------------ system log

    /** n records, event i + 1 at 1 d 1 h 1 min 1 s + i hours, the last item of a code past the names; reading is over once address n had its five resends. */
    private View readLogScreen(int n) {
        // Each record has four items: 253 under code 1 shows as 25.3, 125 with sign 0x80 under
        // code 2 as -12.5, 3456 under code 10 as 3.456, and code 23 as 未知: 7.
        for (int i = 0; i < n; i++) bms.addLog(i + 1, 90061 + 3600L * i, new int[]{1, 0, 253}, new int[]{2, 0x80, 125}, new int[]{10, 0, 3456}, new int[]{23, 0, 7});
        View screen = openMine(BluetoothJobsTest.connectedMain(), R.string.system_log);
        // f[3] is the record address of a 0x03 read.
        assertTrue(StandInHost.idleUntil(() -> requests(0x03).stream().filter(f -> f[3] == n).count() == 6, 8000));
        return screen;
    }

    private static List<String> pageFields(View screen) {
        // The page fields in order, current page first, as the paging checks use it.
        return BluetoothJobsTest.texts(screen.findViewById(R.id.page_et_container), R.id.edit1);
    }

    /**
     * Button indexes as used here: 1 pages back, 2 forward, 3 opens the upload sheet.
     */
    private static void pageButton(View screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.button_container)).getChildAt(index).findViewById(R.id.button).performClick();
    }

    @Test
    public void systemLogReadsEveryRecordShowsAndExpandsRowsAndPagesTenAtATime() {
        View screen = readLogScreen(20);
        // Another 400 with still six requests for record 20 shows that reading stopped after
        // giving up on it.
        StandInHost.idleFor(400);
        assertEquals(6, requests(0x03).stream().filter(f -> f[3] == 20).count());
        RecyclerView list = screen.findViewById(R.id.list);
        // A page holds ten records, so the adapter has ten items out of twenty.
        assertTrue(StandInHost.idleUntil(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0, 2000));
        assertEquals(List.of("1", "20", "10"), pageFields(screen));
        String[] events = screen.getResources().getStringArray(R.array.sys_log_event_array);
        View row = list.getChildAt(1);
        // Row 1 is record 2: event 2 at 90061 + 3600 s, which is 1 d 2 h 1 min 1 s.
        assertEquals(events[2], ((TextView) row.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("1天2时1分1秒", ((TextView) row.findViewById(R.id.runtimeTv)).getText().toString());
        View lines = row.findViewById(R.id.log_data_container);
        // Data lines stay hidden until the row's span icon is tapped.
        assertEquals(View.GONE, lines.getVisibility());
        row.findViewById(R.id.spanIv).performClick();
        assertEquals(View.VISIBLE, lines.getVisibility());
        assertEquals(List.of("总压: 25.3", "电流: -12.5", "最大单体电压: 3.456", "未知: 7"), BluetoothJobsTest.texts(lines, R.id.nameTv));

        pageButton(screen, 2);
        // Page 2 starts with record 11, whose event is events[11].
        assertTrue(StandInHost.idleUntil(() -> BluetoothJobsTest.texts(list, R.id.titleTv).indexOf(events[11]) == 0, 2000));
        assertEquals("2", pageFields(screen).get(0));
        pageButton(screen, 2);                                // page 2 ends at the last record: no page 3
        StandInHost.idleFor(100);
        assertEquals("2", pageFields(screen).get(0));
        assertEquals(10, list.getAdapter().getItemCount());
        pageButton(screen, 1);
        assertTrue(StandInHost.idleUntil(() -> list.getAdapter().getItemCount() == 10, 2000));
        assertEquals("1", pageFields(screen).get(0));
    }

    @Test
    public void systemLogUploadsTheAskedNumberOfRecordsAfterAskingForCountAndName() throws Exception {
        View screen = readLogScreen(12);
        // Start is refused with a toast while the count, then the name, is empty.
        pageButton(screen, 3);
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText count = sheet.findViewById(R.id.editText1), name = sheet.findViewById(R.id.editText2);
        View start = sheet.findViewById(R.id.btn_start_upload);
        start.performClick();
        assertTrue(toastShown("请先输入日志条数"));
        count.setText("5");
        start.performClick();
        assertTrue(toastShown("请先输入上传文件名称"));
        name.setText("mylog");
        start.performClick();
        assertTrue(StandInHost.idleUntil(() -> toastShown("上传成功"), 10000));
        // The upload is stored as the typed name plus .txt.
        List<String> lines = Files.readAllLines(server.uploads.resolve("mylog.txt"), StandardCharsets.UTF_8);
        // Seven lines: the version line, the column header and one JSON row per record for a count
        // of 5.
        assertEquals(7, lines.size());
        assertTrue(lines.get(0).startsWith("软件版本号："));
        assertEquals("序号,时间,事件类别,数据1,数据2,数据3,数据4,数据5", lines.get(1));
        String[] events = screen.getResources().getStringArray(R.array.sys_log_event_array);
        for (int i = 0; i < 5; i++) {
            JSONObject row = new JSONObject(lines.get(2 + i)).getJSONObject("row");
            // Uploaded rows count inx from 0, while record i carries event i + 1.
            assertEquals(i, row.getInt("inx"));
            assertEquals(events[i + 1], row.getString("bmsEvent"));
            assertEquals("电流:-12.5", row.getString("dataNameVal2"));
        }
        // The last request must be the POST of the log to the server's write-log path.
        assertEquals("POST bms-server.example:10000 /bms/sys/logs/writelog/", server.requests.get(server.requests.size() - 1));
        server.failUploads = true;                            // a failing server: the failure shows, and the button is back
        start.performClick();
        assertTrue(StandInHost.idleUntil(() -> toastShown("上传失败"), 10000));
        server.failUploads = false;
        assertTrue(start.isEnabled());
    }

    // ------------------------------------------------------------------ firmware

    /** A random image with its 17-byte version text at 2048. */
    private static byte[] image(int size, String version) {
        byte[] image = new byte[size];
        // Seeding Random with the size makes each image of a given size the same on every run.
        new Random(size).nextBytes(image);
        byte[] text = version.getBytes(StandardCharsets.US_ASCII);
        // Math.min cuts the text when the image ends less than its length past 2048; a 2056-byte
        // image keeps only 8 bytes.
        System.arraycopy(text, 0, image, 2048, Math.min(text.length, size - 2048));
        return image;
    }

    /** Puts image on the server as name, types name into the version field and taps download. */
    private static void download(View screen, String name, byte[] image) throws Exception {
        // The server file name is the text typed into the version field, so the field picks the
        // file.
        Files.write(server.files.resolve(name), image);
        ((EditText) screen.findViewById(R.id.software_et)).setText(name);
        screen.findViewById(R.id.downloadButton).performClick();
    }

    @Test
    public void firmwareReadsTheVersionAndDownloadsItsImageFromTheServerInTheField() throws Exception {
        MainActivity main = BluetoothJobsTest.connectedMain();
        bms.setText(636, "SW-V3.0.2", 16);
        View screen = openMine(main, R.string.upgrade_bin);
        EditText version = screen.findViewById(R.id.software_et);
        // Clearing the field first means only the read can fill it.
        version.setText("");
        screen.findViewById(R.id.readButton).performClick();
        assertTrue(StandInHost.idleUntil(() -> version.getText().toString().trim().equals("SW-V3.0.2"), 3000));
        ((EditText) screen.findViewById(R.id.server_config_tv)).setText("https://bms-server.example:10000");
        download(screen, "SW-V3.0.2", image(3000, "ANT-BMS-V3.0.2-17"));
        TextView binVersion = screen.findViewById(R.id.binVersionTv);
        // The version label shows the 17 bytes at 2048 of the downloaded image.
        assertTrue(StandInHost.idleUntil(() -> binVersion.getText().toString().equals("固件版本：ANT-BMS-V3.0.2-17"), 5000));
        assertTrue(server.requests.contains("GET bms-server.example:10000 /files/sys/download/downFile/SW-V3.0.2"));
        bms.silent = true;                                    // a device that never answers: the start is resent every 250 ms
        screen.findViewById(R.id.start_upgrade_btn).performClick();
        // Two start frames within 3000 prove the resend runs before the screen is recreated.
        assertTrue(StandInHost.idleUntil(() -> requests(0x51).size() >= 2, 3000));
        ((Activity) screen.getContext()).recreate();          // rotated: the old screen's resends stop
        StandInHost.idleFor(300);
        // After 300 to settle, the count of starts must not grow over the next 1000.
        int starts = requests(0x51).size();
        StandInHost.idleFor(1000);
        assertEquals(starts, requests(0x51).size());
    }

    @Test
    public void firmwareOf2056BytesIsNotFound() throws Exception {
        View screen = openMine(BluetoothJobsTest.connectedMain(), R.string.upgrade_bin);
        ((EditText) screen.findViewById(R.id.software_et)).setText("NONE-V1");    // not on the server: 404
        screen.findViewById(R.id.downloadButton).performClick();
        // After the 404 the toast shows and the download button is enabled again.
        assertTrue(StandInHost.idleUntil(() -> toastShown("未找到升级文件") && screen.findViewById(R.id.downloadButton).isEnabled(), 5000));
        // Clears the last toast so the next check can only pass on a new one.
        ShadowToast.reset();
        // 2056 bytes end 8 bytes past 2048, short of the 17-byte version text, and the screen
        // treats that like a missing file, leaving the version label empty.
        download(screen, "SHORT-V1", image(2056, "SHORT-V1"));
        assertTrue(StandInHost.idleUntil(() -> toastShown("未找到升级文件"), 5000));
        assertEquals("固件版本：", ((TextView) screen.findViewById(R.id.binVersionTv)).getText().toString());
    }

    @Test
    public void firmwareUpgradeTransfersTheImageToTheBmsByteForByte() throws Exception {
        View screen = openMine(BluetoothJobsTest.connectedMain(), R.string.upgrade_bin);
        byte[] image = image(3000, "ANT-BMS-V4.0.0-17");
        download(screen, "FW-V4", image);
        TextView binVersion = screen.findViewById(R.id.binVersionTv);
        assertTrue(StandInHost.idleUntil(() -> binVersion.getText().toString().endsWith("ANT-BMS-V4.0.0-17"), 5000));
        // Starts sending the downloaded image to the device; the wait allows 15000 for the whole
        // transfer plus the success toast.
        screen.findViewById(R.id.start_upgrade_btn).performClick();
        TextView progress = screen.findViewById(R.id.progressTv);
        assertTrue(StandInHost.idleUntil(() -> bms.firmwareDone() && toastShown("BMS升级成功"), 15000));
        assertEquals("100%", progress.getText().toString());
        // firmwareHeader must equal the 16 bytes at 2048 of the image, and firmware the whole
        // image.
        assertArrayEquals(Arrays.copyOfRange(image, 2048, 2064), bms.firmwareHeader());
        assertArrayEquals(image, bms.firmware());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("NotFoundException")));    // the start's reply 1 has no message
    }
}
