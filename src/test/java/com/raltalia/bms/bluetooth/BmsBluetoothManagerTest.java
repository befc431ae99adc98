/*
 * Drives the BmsBluetoothManager singleton with reply frames built by StandInBms and checks which
 * callbacks fire, with which values. Replies pass through notify, which splits them into
 * notification-sized pieces. Callbacks push their results into one blocking queue, which next
 * reads in order. The log test and the request test also set up StandInHost. The request test
 * binds, connects and sends real requests, then compares what the device received with frames
 * rebuilt by request.
 */
package com.raltalia.bms.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.raltalia.bms.inst.BmsState;
import com.raltalia.bms.standin.StandInBms;
import com.raltalia.bms.standin.StandInHost;
import com.raltalia.bms.utils.CRC16;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Replies fed to readRawData in 20-byte notifications, as BluetoothLeService hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class BmsBluetoothManagerTest {
    private final BmsBluetoothManager manager = BmsBluetoothManager.getInstance();
    /**
     * Callbacks add here from whatever thread calls them; the test thread takes the results in
     * arrival order.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private void notify(byte[] frame) {
        // Pieces are 20 bytes with a shorter last one, so a 45-byte frame arrives as 20, 20 and 5
        // bytes.
        for (int i = 0; i < frame.length; i += 20) {
            manager.readRawData(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
    }

    private Object next() throws InterruptedException {
        // Waits up to five seconds and returns null on timeout, so a missing callback fails the
        // next assertion instead of hanging.
        return events.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Writes each value as two bytes, low byte first, keeping only the low 16 bits: -5 becomes FB
     * FF and 3312 becomes F0 0C.
     */
    private static byte[] le16(int... values) {
        byte[] b = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            b[2 * i] = (byte) values[i];
            b[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return b;
    }

    private void onState(Consumer<BmsState> consumer) {
        manager.registerBmsStateCallback(new BmsStateCallback() {
            public void onServiceConnected() { }
            public void onServiceDisconnected() { }
            public void onDeviceConnected(BluetoothDevice device) { }
            public void onDeviceDisconnected() { }
            public void callbackBmsState(BmsState state) { consumer.accept(state); }
            public void callbackSoftwareVersion(String version) { }
            public void callbackHardwareVersion(String version) { }
        });
    }

    @Test
    public void statusFrameInPiecesReachesTheStateCallbackAndBadCrcIsDropped() throws Exception {
        onState(events::add);
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(new byte[]{1, 2, 1, 2}, 0, 4);                    // permission, status, 1 temp, 2 cells
        p.write(new byte[]{4, 0, 0, 0, 1, 0, 0, 0}, 0, 8);        // protect bits 2 and 32
        p.write(new byte[16], 0, 16);                             // warning, push
        p.write(le16(3312, 3345, -5, 25, 26, 6657, -123, 87, 99), 0, 18);
        p.write(new byte[]{1, 2, 0, 0}, 0, 4);                    // charge MOS, discharge MOS, balance, reserved
        p.write(new byte[4 * 6 + 2 * 10], 0, 44);
        // Stored low byte first, so 0xF1, 0xFA reads back as the hex text FAF1.
        p.write(new byte[]{(byte) 0xF1, (byte) 0xFA}, 0, 2);
        p.write(new byte[16], 0, 16);
        // Wraps the 112-byte payload as a function 0x11 reply at address 0, with no error packet.
        byte[] reply = StandInBms.frame(0x11, 0, p.toByteArray(), null);

        byte[] corrupt = reply.clone();
        // Flipping one bit makes the CRC fail for this copy, and sending it first shows that a bad
        // frame does not disturb the good one after it.
        corrupt[40] ^= 1;
        notify(corrupt);
        notify(reply);

        BmsState state = (BmsState) next();
        assertArrayEquals(new int[]{3312, 3345}, state.cells);
        assertArrayEquals(new int[]{-5}, state.temperatures);
        assertEquals(-123, state.current);
        assertEquals(87, state.soc);
        // The bytes 4, 0, 0, 0, 1, 0, 0, 0 read as two little-endian halves, low word 4 and high
        // word 1, giving 4 | 1 << 32.
        assertEquals(4L | 1L << 32, state.protectFlag);
        assertEquals(1, state.chargeMosStatus);
        assertEquals("FAF1", state.batteryType);
        // No second state arrives within 300 ms, so the corrupt frame produced nothing.
        assertNull("the corrupt frame gave no second state", events.poll(300, TimeUnit.MILLISECONDS));
    }

    private void registerParams() {
        manager.registerBmsParamsCallback(new BmsParamsCallback() {
            // Command and values are queued separately, so each reply takes two next calls.
            public void onBmsParamsCallback(int command, int[] value) { events.add(command); events.add(value); }
            public void onSuccess() { events.add("success"); }
            public void onBmsWrite(int address, int value) { events.add("int " + address + "=" + value); }
            public void onBmsWrite(int address, long value) { events.add("long " + address + "=" + value); }
            public void onError(int command, int error, int resp) { events.add("error " + command + " " + error + " " + resp); }
        });
    }

    @Test
    public void parameterBlocksGoToTheirTypeWithTheBatteryIdWhole() throws Exception {
        registerParams();
        List<String> ids = new ArrayList<>();
        manager.registerSystemInfoCallback(new BmsSystemInfoCallback() {
            public void onProtectTimes(int[] values) { }
            public void onBatteryId(String batteryId) { ids.add(batteryId); }
            public void onChipId(String chipId) { }
        });
        // 32 bytes, so the block holds 16 two-byte registers, and the id must come back whole.
        byte[] id = "BATTERY-0123456789-ABCDEFGHIJKLM".getBytes();
        notify(StandInBms.frame(0x12, 0x106, id, null));
        // A block at 0x106 is reported as command 256.
        assertEquals(256, next());
        assertEquals(16, ((int[]) next()).length);
        assertEquals(List.of("BATTERY-0123456789-ABCDEFGHIJKLM"), ids);

        // At 0x38 the values come back signed, -20 and 65, under command 2.
        notify(StandInBms.frame(0x12, 0x38, le16(-20, 65), null));
        assertEquals(2, next());
        assertArrayEquals(new int[]{-20, 65}, (int[]) next());
        // At address 0 the value 40000 stays unsigned rather than wrapping to -25536, under
        // command 1.
        notify(StandInBms.frame(0x12, 0, le16(40000), null));
        assertEquals(1, next());
        assertArrayEquals(new int[]{40000}, (int[]) next());
    }

    @Test
    public void writeEchoesAndTheirErrorPacket() throws Exception {
        registerParams();
        manager.registerBmsPermissionCallback(new BmsPermissionCallback() {
            public void onPermissionLevel(int level) { }
            public void onError(int code) { events.add("permission " + code); }
            public void onChipIdResult(String chipId) { }
        });
        // A write echo at 0x48, which is 72, reaches the int overload with the signed value -12.
        notify(StandInBms.frame(0x42, 0x48, le16(-12), null));
        assertEquals("int 72=-12", next());
        // Four bytes at 162 go to the long overload: 0x000F4240 read little-endian is 1000000.
        notify(StandInBms.frame(0x42, 162, new byte[]{0x40, 0x42, 0x0F, 0}, null));
        assertEquals("long 162=1000000", next());
        // With an error packet the echo still comes first, then the params error, then the
        // permission callback with the error's first field.
        notify(StandInBms.frame(0x42, 2, le16(4300), StandInBms.error(3, 2, 4250)));
        assertEquals("int 2=4300", next());
        assertEquals("error 3 2 4250", next());
        assertEquals("permission 3", next());
    }

    @Test
    public void controlReplyCarriesItsResponseCode() throws Exception {
        manager.registerBmsControlCallback(events::add);
        // The reply's 16-bit data, 3, is passed on as the response code.
        notify(StandInBms.frame(0x61, 6, le16(3), null));
        assertEquals(3, next());
    }

    @Test
    public void bootVersionReplyCarriesItsWholeText() throws Exception {
        manager.registerBootVersionCallback(new BmsBootVersionCallback() {
            public void onBootVersion(String version) { events.add(version); }
            public void onSoftwareVersion(String version) { }
        });
        notify(StandInBms.frame(0x12, 0x210, "BOOT-V1.0".getBytes(), null));
        assertEquals("BOOT-V1.0", next());
    }

    private static byte[] logFrame(int address) {
        return StandInBms.frame(0x13, address, new byte[]{(byte) 0xDC, (byte) 0xFE, 0, 1, 0, 0, 0, 0}, null);
    }

    @Test
    public void aLateRepeatOfTheFirstLogKeepsTheRecordsReadSince() {
        StandInHost.enableBluetooth();
        StandInHost.bindableService();
        BmsSystemLogManager logs = new BmsSystemLogManager(() -> { });
        logs.callback(logFrame(0));
        logs.callback(logFrame(1));
        // Address 0 again after address 1 does not restart the list: two records stay, and address
        // 2 adds a third.
        logs.callback(logFrame(0));
        assertEquals(2, logs.getLogList().size());
        logs.callback(logFrame(2));
        assertEquals(3, logs.getLogList().size());
    }

    private static byte[] request(int function, int address, int length, byte... data) {
        byte[] frame = StandInBms.frame(function, address, data, null);
        // Byte 5 is set to the given length: for a read, the count asked for; for a write, the
        // data length.
        frame[5] = (byte) length;
        // The CRC covers bytes 1 through 5 + n and leaves out the first byte; for the 8-byte
        // password that is 13 bytes.
        int crc = CRC16.getCrc16(Arrays.copyOfRange(frame, 1, 6 + data.length), (byte) (5 + data.length));
        // The CRC is stored high byte first, unlike the little-endian data fields.
        frame[6 + data.length] = (byte) (crc >> 8);
        frame[7 + data.length] = (byte) crc;
        return frame;
    }

    private static byte[] lastFrame(StandInBms bms, int function) {
        byte[] last = null;
        // Keeps the last frame with that function byte, so a function sent more than once is
        // compared by its latest copy.
        for (byte[] frame : bms.frames) if (frame[2] == (byte) function) last = frame;
        return last;
    }

    @Test
    public void requestsGoOutAsWholeFrames() {
        StandInHost.enableBluetooth();
        StandInBms bms = new StandInBms("AA:BB:CC:00:00:09", "ANT-BMS-9").install();
        StandInHost.bindableService();
        // Binds the manager to the service; idling 50 ms lets the binding finish before connect.
        manager.bind(RuntimeEnvironment.getApplication());
        StandInHost.idleFor(50);
        List<String> calls = new CopyOnWriteArrayList<>();
        onState(state -> calls.add("state"));
        manager.connect(bms.mac, () -> calls.add("connected"));
        assertTrue(StandInHost.idleUntil(() -> calls.contains("state"), 5000));
        // An explicit read must bring a second state after the one that followed connecting.
        manager.readBmsState();
        assertTrue(StandInHost.idleUntil(() -> calls.size() >= 3, 5000));
        assertEquals("the connect callback answers the first status only", List.of("connected", "state", "state"), calls.subList(0, 3));

        // The four requests are sent back to back, then the test waits until the password frame,
        // sent last, has reached the device.
        manager.readBmsParamSettings(262, 32);
        manager.writeSettingsParams(162, new byte[]{0x40, 0x42, 0x0F, 0});
        manager.sendBmsControl(7);
        manager.verifyPassword(330, "12345678");
        StandInHost.idleUntil(() -> lastFrame(bms, 0x23) != null, 5000);

        assertArrayEquals(request(0x02, 262, 32), lastFrame(bms, 0x02));
        assertArrayEquals(request(0x22, 162, 4, (byte) 0x40, (byte) 0x42, (byte) 0x0F, (byte) 0), lastFrame(bms, 0x22));
        assertArrayEquals(request(0x51, 7, 0), lastFrame(bms, 0x51));
        assertArrayEquals(request(0x23, 330, 8, "12345678".getBytes()), lastFrame(bms, 0x23));
        // The read frame starts with 0x7E, and the 18-byte password frame has 0x55 at index 17,
        // past its CRC at indexes 14 and 15.
        assertEquals(0x7E, lastFrame(bms, 0x02)[0] & 0xFF);
        assertEquals(0x55, lastFrame(bms, 0x23)[17]);
        // Drops the link and idles so that the disconnect is handled before the test ends.
        bms.dropLink();
        StandInHost.idleFor(50);
    }
}
