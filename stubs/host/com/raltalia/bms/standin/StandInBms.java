// A stand-in for the BMS device (Bluetooth LE peripheral), living inside Robolectric's Bluetooth
// shadows. It answers the app's 7E A1 request frames from the values it holds;
// BmsGattShadow carries the bytes both ways. Test scope only.
package com.raltalia.bms.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.raltalia.bms.utils.BitUtils;
import com.raltalia.bms.utils.BmsGattAttributes;
import com.raltalia.bms.utils.CRC16;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInBms {
    public static final UUID SERVICE = UUID.fromString(BmsGattAttributes.BMS_WRITE);
    public static final UUID CHARACTERISTIC = UUID.fromString(BmsGattAttributes.BMS_CHARACTERISTIC);
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Level answered for the admin password (374); the permission screen shows it and clears nothing. */
    public static final int ADMIN_LEVEL = 6;
    /** Password fields: levels 1..5 (ASCII, NUL padded), then admin (raw bytes, up to the end of the system block). */
    static final int[] PASSWORD_ADDRESS = {330, 338, 346, 354, 362, 374};
    static final int[] PASSWORD_SIZE = {8, 8, 8, 8, 12, 4};

    public final String mac;
    public final String name;

    // ---- status (0x01 -> 0x11); cell/temperature counts are capped at 32/4 as the app reads them
    /** Current permission level: status byte 6, raised by a matching password (0x23), checked by writeLevel/readLevel. */
    public volatile int level = 0;
    public int batteryStatus = 1;               // BatteryStatus ordinal (1 idle)
    public int[] cells = {3712, 3725, 3698, 3720}; // mV
    public int[] temps = {25, 26};              // °C
    public int mosTemp = 30, balanceTemp = 28;  // °C
    public int packVoltage = 1485;              // 10 mV
    public int current = 0;                     // 0.1 A, signed
    public int soc = 80, soh = 100;             // %
    public int chargeMos = 1, dischargeMos = 1, balanceStatus = 0; // enum ordinals
    public long protectFlags, warningFlags, pushFlags;            // bit i = entry i of the app's arrays
    public long capacity = 100000, remaining = 80000, cycleCapacity = 0; // mAh
    public int power = 0;                       // W, signed
    public long runTime = 0;                    // s
    public long balanceFlags = 0;               // bit i = cell i balancing
    public int dsv, dischargeMosVoltage, chargeMosVoltage;
    public byte[] batteryType = {(byte) 0xF1, (byte) 0xFA}; // shows as "FAF1"
    public long accDischarge, accCharge, accDischargeTime, accChargeTime;

    // ---- other reads
    public byte[] chipId;                       // 0x04 -> 0x14 (12 bytes; default from the MAC)
    public int[] protectCounts = new int[20];   // 0x05 -> 0x15, u16 each
    public byte[] gps = new byte[0];            // 0x06 -> 0x16, zero padded to the length asked
    /** 0x61 response code for control commands and the upgrade start (1 = ok). */
    public volatile int controlResponse = 1;
    /** Function code of the packet requests after an upgrade start: 0x62 BMS, 0x63 GPRS, 0x65 BOOT. */
    public volatile int firmwareRequestCode = 0x62;
    /** While true the device records every frame and answers none, as one that has stopped replying. */
    public volatile boolean silent;
    /** False: connectGatt never connects (device out of reach). */
    public volatile boolean connectable = true;

    // ---- register image (u16 little-endian registers at byte addresses)
    public final byte[] registers = new byte[1024];
    private final Map<Integer, int[]> limits = new HashMap<>();
    private final Map<Integer, Integer> writeLevels = new HashMap<>();
    private final Map<Integer, Integer> readLevels = new HashMap<>();
    private final List<byte[]> logs = new ArrayList<>();

    // ---- what the device saw (tests read these)
    public final List<byte[]> frames = new CopyOnWriteArrayList<>();        // whole request frames
    public final List<Integer> controls = new CopyOnWriteArrayList<>();     // 0x51 codes received
    public final List<Written> gprsWrites = new CopyOnWriteArrayList<>();   // 0x26 writes

    public record Written(int address, byte[] data) { }

    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private final List<BmsGattShadow> links = new CopyOnWriteArrayList<>();
    private Handler main;
    private Application app;
    private byte[] fwImage, fwHeader;
    private int fwPackets;
    private volatile boolean fwDone;

    public StandInBms(String mac, String name) {
        this.mac = mac;
        this.name = name;
        byte[] m = macBytes(mac);
        chipId = new byte[12];
        for (int i = 0; i < 12; i++) chipId[i] = i < 6 ? m[i] : m[11 - i];
        setText(620, "HW-V1.0", 16);
        setText(636, "SW-V1.0.0", 16);
        setText(528, "BOOT-V1.0", 16);
        setPassword(1, "12345678");
    }

    /** Call inside a Robolectric test: shows the device in LE scans and takes its connections. */
    public StandInBms install() {
        BmsGattShadow.closeStale();
        app = RuntimeEnvironment.getApplication();
        main = new Handler(Looper.getMainLooper());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice sd = shadowOf(device);
        sd.setName(name);
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sd.setGattConnectionInterceptor(gatt -> BmsGattShadow.of(gatt).attach(this));
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner ss = shadowOf(scanner);
        ss.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams s : ss.getActiveScans()) {
            if (s.scanCallback() != null && (s.scanFilters() == null || s.scanFilters().isEmpty()
                    || s.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                post(() -> s.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
            }
        }
        return this;
    }

    /** Link loss: every open connection gets onConnectionStateChange(DISCONNECTED). */
    public void dropLink() {
        synchronized (this) {
            rx.reset();
        }
        for (BmsGattShadow link : links) {
            links.remove(link);
            post(() -> link.lose(mac));
        }
    }

    public boolean isLinked() {
        for (BmsGattShadow link : links) if (link.isConnected() && !link.isClosed()) return true;
        return false;
    }

    // ---------------------------------------------------------------- register image

    public synchronized StandInBms setU16(int addr, int value) {
        putU16(registers, addr, value);
        return this;
    }

    public synchronized StandInBms setU32(int addr, long value) {
        putU32(registers, addr, value);
        return this;
    }

    /** ASCII text at addr, cut or NUL padded to size bytes. */
    public synchronized StandInBms setText(int addr, String text, int size) {
        return setBytes(addr, Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), size));
    }

    public synchronized StandInBms setBytes(int addr, byte[] bytes) {
        System.arraycopy(bytes, 0, registers, addr, bytes.length);
        return this;
    }

    public synchronized int u16(int addr) {
        return BitUtils.getUInt16(registers, addr);
    }

    public synchronized long u32(int addr) {
        return BitUtils.getUInt32(registers, addr);
    }

    public synchronized byte[] bytes(int addr, int len) {
        return Arrays.copyOfRange(registers, addr, addr + len);
    }

    /** Text at addr without its NUL padding. */
    public synchronized String text(int addr, int size) {
        return new String(bytes(addr, size), StandardCharsets.US_ASCII).replace("\u0000", "");
    }

    /** Level 1..5 password (330/338/346/354/362, ASCII). */
    public StandInBms setPassword(int level, String password) {
        return setText(PASSWORD_ADDRESS[level - 1], password, PASSWORD_SIZE[level - 1]);
    }

    /** Admin password at 374 (raw bytes; the app sends "a.b.c.d" as one byte per part). */
    public StandInBms setAdminPassword(byte... password) {
        return setBytes(PASSWORD_ADDRESS[5], Arrays.copyOf(password, PASSWORD_SIZE[5]));
    }

    /** A write to addr outside [min, max] stores nothing and answers error 2 or 3 (temperatures 56..103 compare signed). */
    public synchronized StandInBms limit(int addr, int min, int max) {
        limits.put(addr, new int[]{min, max});
        return this;
    }

    /** A write to addr below this level stores nothing and answers error 1. */
    public synchronized StandInBms writeLevel(int addr, int level) {
        writeLevels.put(addr, level);
        return this;
    }

    /** A read covering the register at addr below this level gives FF FF for it (the app's "no permission"). */
    public synchronized StandInBms readLevel(int addr, int level) {
        readLevels.put(addr, level);
        return this;
    }

    // ---------------------------------------------------------------- logs, firmware

    /** Appends a log record; items are {code, symbol, value} (symbol 0x80 marks a negative value). */
    public synchronized StandInBms addLog(int event, long timeSeconds, int[]... items) {
        byte[] p = new byte[8 + 4 * items.length];
        p[0] = (byte) 0xDC;
        p[1] = (byte) 0xFE;
        p[2] = (byte) items.length;
        p[3] = (byte) event;
        putU32(p, 4, timeSeconds);
        for (int k = 0; k < items.length; k++) {
            p[8 + 4 * k] = (byte) items[k][0];
            p[9 + 4 * k] = (byte) items[k][1];
            putU16(p, 10 + 4 * k, items[k][2]);
        }
        logs.add(p);
        return this;
    }

    /** The image kept so far (length as announced by the upgrade start), or null before a start. */
    public synchronized byte[] firmware() {
        return fwImage == null ? null : fwImage.clone();
    }

    /** The 16 header bytes of the upgrade start (image[2048..2064)). */
    public synchronized byte[] firmwareHeader() {
        return fwHeader == null ? null : fwHeader.clone();
    }

    public boolean firmwareDone() {
        return fwDone;
    }

    // ---------------------------------------------------------------- GATT side (BmsGattShadow)

    BluetoothGattService newGattService() {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(c);
        return s;
    }

    void connected(BmsGattShadow link) {
        links.add(link);
    }

    /** True while this device belongs to the running test (a new Application per test). */
    boolean live() {
        return main != null && RuntimeEnvironment.getApplication() == app;
    }

    /** Posts to the main looper; dropped when the test that installed the device is over. */
    void post(Runnable r) {
        Application owner = app;
        main.post(() -> {
            if (RuntimeEnvironment.getApplication() == owner) r.run();
        });
    }

    /**
     * One written piece. Pieces are buffered into frames (head 7E A1, 10 bytes + data); each
     * frame's reply goes out, in order, through link.notifyChunk on the main looper. A piece that
     * is a whole frame by itself is answered at once, so a short request written by another app
     * thread between the pieces of a long one does not break either.
     */
    synchronized void receive(BmsGattShadow link, byte[] piece, Runnable writeAck) {
        List<byte[]> replies = new ArrayList<>();
        if (frameLength(piece) == piece.length && crcOk(piece)) {
            handle(piece, replies);
        } else {
            rx.write(piece, 0, piece.length);
            byte[] buf = rx.toByteArray();
            int n;
            while (buf.length > 0) {
                if (buf.length >= 2 && (buf[0] != 0x7E || buf[1] != (byte) 0xA1)) {
                    buf = new byte[0];                      // not a frame head: junk
                    break;
                }
                n = frameLength(buf);
                if (n < 0 || buf.length < n) break;         // wait for more
                byte[] frame = Arrays.copyOf(buf, n);
                if (crcOk(frame)) {
                    handle(frame, replies);
                    buf = Arrays.copyOfRange(buf, n, buf.length);
                } else {                                    // resync on the next head
                    int h = 1;
                    while (h < buf.length - 1 && (buf[h] != 0x7E || buf[h + 1] != (byte) 0xA1)) h++;
                    buf = h < buf.length - 1 ? Arrays.copyOfRange(buf, h, buf.length) : new byte[0];
                }
            }
            rx.reset();
            rx.write(buf, 0, buf.length);
        }
        post(writeAck);
        for (byte[] reply : replies) {
            for (byte[] chunk : chunks(reply)) post(() -> link.notifyChunk(chunk));
        }
    }

    // ---------------------------------------------------------------- protocol

    private static boolean hasData(int fc, int addr) {
        return fc == 0x22 || fc == 0x23 || fc == 0x26 || fc == 0x52 || fc == 0x53 || fc == 0x55
                || (fc == 0x51 && addr == 10);
    }

    /** Whole frame length from the first 6 bytes, or -1 if not known yet. */
    private static int frameLength(byte[] b) {
        if (b.length < 6 || b[0] != 0x7E || b[1] != (byte) 0xA1) return -1;
        return 10 + (hasData(b[2] & 0xFF, BitUtils.getUInt16(b, 3)) ? b[5] & 0xFF : 0);
    }

    private static boolean crcOk(byte[] f) {
        int n = f.length - 10;
        int crc = CRC16.getCrc16(Arrays.copyOfRange(f, 1, 6 + n), (byte) (5 + n));
        return f[6 + n] == (byte) (crc >> 8) && f[7 + n] == (byte) crc
                && f[8 + n] == (byte) 0xAA && f[9 + n] == 0x55;
    }

    private void handle(byte[] f, List<byte[]> out) {
        frames.add(f);
        if (silent) return;
        int fc = f[2] & 0xFF, addr = BitUtils.getUInt16(f, 3), len = f[5] & 0xFF;
        byte[] data = Arrays.copyOfRange(f, 6, f.length - 4);
        switch (fc) {
            case 0x01:
                out.add(frame(0x11, addr, status(), null));
                break;
            case 0x02:
                out.add(frame(0x12, addr, read(addr, len), null));
                break;
            case 0x03:
                if (addr < logs.size()) out.add(frame(0x13, addr, logs.get(addr), null));
                break;
            case 0x04:
                out.add(frame(0x14, addr, chipId, null));
                break;
            case 0x05: {
                byte[] p = new byte[len / 2 * 2];
                for (int i = 0; i < len / 2 && i < protectCounts.length; i++) putU16(p, 2 * i, protectCounts[i]);
                out.add(frame(0x15, addr, p, null));
                break;
            }
            case 0x06:
                out.add(frame(0x16, addr, Arrays.copyOf(gps, len), null));
                break;
            case 0x22:
                out.add(write(addr, data));
                break;
            case 0x23:
                out.add(verify(addr, data));
                break;
            case 0x26:
                gprsWrites.add(new Written(addr, data));
                break;
            case 0x51:
                controls.add(addr);
                out.add(frame(0x61, addr, le16(controlResponse), null));
                if (addr == 10 && data.length == 24 && controlResponse == 1) startFirmware(data, out);
                break;
            case 0x52:
            case 0x53:
            case 0x55:
                firmwarePacket(addr, data, out);
                break;
            default:
                break;
        }
    }

    private byte[] status() {
        int n = Math.min(cells.length, 32), t = Math.min(temps.length, 4);
        byte[] p = new byte[106 + 2 * n + 2 * t];
        p[0] = (byte) level;
        p[1] = (byte) batteryStatus;
        p[2] = (byte) t;
        p[3] = (byte) n;
        putU32(p, 4, protectFlags);
        putU32(p, 8, protectFlags >>> 32);
        putU32(p, 12, warningFlags);
        putU32(p, 16, warningFlags >>> 32);
        putU32(p, 20, pushFlags);
        putU32(p, 24, pushFlags >>> 32);
        int o = 28, max = 0, min = 0, sum = 0;
        for (int i = 0; i < n; i++, o += 2) {
            putU16(p, o, cells[i]);
            sum += cells[i];
            if (cells[i] > cells[max]) max = i;
            if (cells[i] < cells[min]) min = i;
        }
        for (int i = 0; i < t; i++, o += 2) putU16(p, o, temps[i]);
        for (int v : new int[]{mosTemp, balanceTemp, packVoltage, current, soc, soh}) {
            putU16(p, o, v);
            o += 2;
        }
        p[o++] = (byte) chargeMos;
        p[o++] = (byte) dischargeMos;
        p[o++] = (byte) balanceStatus;
        o++;                                                // reserved
        for (long v : new long[]{capacity, remaining, cycleCapacity, power, runTime, balanceFlags}) {
            putU32(p, o, v);
            o += 4;
        }
        int vMax = n == 0 ? 0 : cells[max], vMin = n == 0 ? 0 : cells[min];
        // positions are 1-based, like the cell numbers the home screen shows
        for (int v : new int[]{vMax, n == 0 ? 0 : max + 1, vMin, n == 0 ? 0 : min + 1, vMax - vMin,
                n == 0 ? 0 : sum / n, dsv, dischargeMosVoltage, chargeMosVoltage, 0}) {
            putU16(p, o, v);
            o += 2;
        }
        p[o++] = batteryType[0];
        p[o++] = batteryType[1];
        for (long v : new long[]{accDischarge, accCharge, accDischargeTime, accChargeTime}) {
            putU32(p, o, v);
            o += 4;
        }
        return p;
    }

    private byte[] read(int addr, int len) {
        byte[] p = new byte[len];
        for (int i = 0; i < len; i++) {
            int a = addr + i;
            Integer need = readLevels.get(a & ~1);
            p[i] = need != null && level < need ? (byte) 0xFF : a < registers.length ? registers[a] : 0;
        }
        return p;
    }

    private byte[] write(int addr, byte[] data) {
        int n = data.length;
        if (addr + n > registers.length) {
            return frame(0x42, addr, new byte[n], error(4, addr, registers.length - 2));
        }
        Integer need = writeLevels.get(addr);
        int[] lim = limits.get(addr);
        byte[] err = null;
        if (need != null && level < need) {
            err = error(1, addr, need);
        } else if (lim != null && (n == 2 || n == 4)) {
            long v = n == 4 ? BitUtils.getUInt32(data, 0) : addr >= 56 && addr < 104 ? BitUtils.getShort(data, 0) : BitUtils.getUInt16(data, 0);
            if (v < lim[0]) err = error(2, addr, lim[0]);
            else if (v > lim[1]) err = error(3, addr, lim[1]);
        }
        if (err == null) {
            System.arraycopy(data, 0, registers, addr, n);
            err = second(0);        // short packet: the app's onSuccess, which asks the user to apply (control 7)
        }
        return frame(0x42, addr, Arrays.copyOfRange(registers, addr, addr + n), err);
    }

    private byte[] verify(int addr, byte[] given) {
        int matched = 0;
        for (int i = 0; i < PASSWORD_ADDRESS.length; i++) {
            if (PASSWORD_ADDRESS[i] != addr) continue;
            byte[] stored = trimNul(Arrays.copyOfRange(registers, addr, addr + PASSWORD_SIZE[i]));
            if (stored.length > 0 && Arrays.equals(stored, trimNul(given))) matched = i == 5 ? ADMIN_LEVEL : i + 1;
        }
        if (matched == 0) return frame(0x43, addr, new byte[]{(byte) level}, error(5, addr, 0));
        level = matched;
        return frame(0x43, addr, new byte[]{(byte) level}, null);
    }

    private void startFirmware(byte[] data, List<byte[]> out) {
        long size = BitUtils.getUInt32(data, 16) | BitUtils.getUInt32(data, 20) << 32;
        byte[] header = Arrays.copyOf(data, 16);
        // the app resends the same start every 250 ms until it hears back: keep a running transfer
        if (fwImage != null && !fwDone && fwImage.length == size && Arrays.equals(header, fwHeader)) return;
        fwImage = new byte[(int) size];
        fwHeader = header;
        fwPackets = (int) ((size + 127) / 128);
        fwDone = false;
        out.add(frame(firmwareRequestCode, 1, new byte[0], null));
    }

    private void firmwarePacket(int index, byte[] data, List<byte[]> out) {
        if (fwImage == null || fwDone || index < 1) return;
        int at = (index - 1) * 128;
        if (at < fwImage.length) System.arraycopy(data, 0, fwImage, at, Math.min(data.length, fwImage.length - at));
        if (index >= fwPackets) fwDone = true;
        else out.add(frame(firmwareRequestCode, index + 1, new byte[0], null));
    }

    /** A reply frame: 7E A1 fc addr(LE) len payload crc(hi, lo) [error packet] AA 55. */
    public static byte[] frame(int fc, int addr, byte[] payload, byte[] errorPacket) {
        int n = payload.length, e = errorPacket == null ? 0 : errorPacket.length;
        byte[] f = new byte[10 + n + e];
        f[0] = 0x7E;
        f[1] = (byte) 0xA1;
        f[2] = (byte) fc;
        putU16(f, 3, addr);
        f[5] = (byte) n;
        System.arraycopy(payload, 0, f, 6, n);
        int crc = CRC16.getCrc16(Arrays.copyOfRange(f, 1, 6 + n), (byte) (5 + n));
        f[6 + n] = (byte) (crc >> 8);
        f[7 + n] = (byte) crc;
        if (e > 0) System.arraycopy(errorPacket, 0, f, 8 + n, e);
        f[8 + n + e] = (byte) 0xAA;
        f[9 + n + e] = 0x55;
        return f;
    }

    /** Error packet: FF code(LE) 04 address(LE) limit(LE) crc(hi, lo). */
    public static byte[] error(int code, int addr, int limit) {
        return second(code, addr, limit);
    }

    /**
     * Second packet FF code(LE) len2 words(LE) crc(hi, lo), the CRC over its first len2 + 4 bytes.
     * With len2 >= 4 the app reports onError(code, address, limit); with len2 < 4 onSuccess().
     */
    static byte[] second(int code, int... words) {
        int n = 2 * words.length;
        byte[] p = new byte[n + 6];
        p[0] = (byte) 0xFF;
        putU16(p, 1, code);
        p[3] = (byte) n;
        for (int i = 0; i < words.length; i++) putU16(p, 4 + 2 * i, words[i]);
        int crc = CRC16.getCrc16(Arrays.copyOf(p, n + 4), (byte) (n + 4));
        p[n + 4] = (byte) (crc >> 8);
        p[n + 5] = (byte) crc;
        return p;
    }

    /**
     * Splits a reply into notifications of at most 20 bytes. The app's reassembly takes a piece
     * starting 7E A1 as a new frame and a buffer ending AA 55 as a whole one, and reads byte 1 of
     * a piece starting 7E: so no cut may end the bytes so far in AA 55, no later piece may start
     * 7E A1, and no piece may be the single byte 7E. A cut that would break this is moved earlier.
     */
    static List<byte[]> chunks(byte[] f) {
        List<byte[]> out = new ArrayList<>();
        int p = 0;
        while (p < f.length) {
            int size = Math.min(20, f.length - p);
            for (int s = size; s > 0; s--) {
                int end = p + s;
                boolean last = end == f.length;
                boolean endsTail = !last && f[end - 2] == (byte) 0xAA && f[end - 1] == 0x55;
                boolean nextHead = !last && end + 1 < f.length && f[end] == 0x7E && f[end + 1] == (byte) 0xA1;
                boolean lone7E = s == 1 && f[p] == 0x7E;
                if (!endsTail && !nextHead && !lone7E) {
                    size = s;
                    break;
                }
            }
            out.add(Arrays.copyOfRange(f, p, p + size));
            p += size;
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(2); b.write(0x01); b.write(0x06);                               // flags
        b.write(3); b.write(0x03); b.write(0xE0); b.write(0xFF);                // 16-bit UUID FFE0
        b.write(n.length + 1); b.write(0x09); b.write(n, 0, n.length);          // complete local name
        return b.toByteArray();
    }

    private static byte[] macBytes(String mac) {
        String[] parts = mac.split(":");
        byte[] b = new byte[6];
        for (int i = 0; i < 6 && i < parts.length; i++) b[i] = (byte) Integer.parseInt(parts[i], 16);
        return b;
    }

    private static byte[] trimNul(byte[] b) {
        int n = b.length;
        while (n > 0 && b[n - 1] == 0) n--;
        return Arrays.copyOf(b, n);
    }

    private static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    private static void putU16(byte[] b, int o, int v) {
        b[o] = (byte) v;
        b[o + 1] = (byte) (v >> 8);
    }

    private static void putU32(byte[] b, int o, long v) {
        for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >> (8 * i));
    }
}
