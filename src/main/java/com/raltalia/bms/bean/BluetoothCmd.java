/*
 * Builds the six-byte command frames sent to the BMS and recognises the headers of incoming data.
 * Every frame is prefix, prefix, address, high data byte, low data byte, checksum: 0x5A marks a
 * read, 0xA5 a write and 0xDB the device-read request. The named command methods all go through
 * bmsWrite or bmsRead into bmsCmd, which appends getCheckSum over the last three fields.
 * ReadAddressType maps each register address to a label, a scale factor, a format and a unit, and
 * fromAddress turns a received address back into its entry.
 */
package com.raltalia.bms.bean;

import com.raltalia.bms.utils.HexString;

public class BluetoothCmd {
    /**
     * The four head bytes form AA 55 AA FF; isHead expects this sequence at offset 0, and
     * containHead looks for it anywhere.
     */
    public static final byte HEAD1 = (byte)0xAA;
    public static final byte HEAD2 = (byte)0x55;
    public static final byte HEAD3 = (byte)0xAA;
    public static final byte HEAD4 = (byte)0xFF;
    /**
     * Fills both data bytes when a command carries no value.
     */
    private static final byte EMPTY_PARAM = (byte)0x00;
    private static final byte APPLY = (byte) 0xFF;
    private static final byte REBOOT = (byte)0xFE;
    private static final byte RESTORE_FACTORY_SETTINGS = (byte)0xFD;
    public static final byte AUTO_BALANCE = (byte)0xFC;
    private static final byte CONFIG_LITHIUM_FER_ARGUMENT = (byte)0xFB;
    private static final byte CHARGE_MOS_SWITCH = (byte)0xFA;
    private static final byte DISCHARGE_MOS_SWITCH = (byte)0xF9;
    private static final byte CLEAR_BMS_CURRENT = (byte)0xF8;
    private static final byte CLOSE_BMS_POWER = (byte)0xF7;
    private static final byte CONFIG_BLE_ADDRESS = (byte)0xF6;
    /**
     * Placed in the low data byte of the charge and discharge switch commands, with the mapping
     * shown in those methods.
     */
    private static final byte SWITCH_OPEN = (byte) 0x01;
    private static final byte SWITCH_CLOSE = (byte) 0x00;
    private static final byte READ_ADDRESS = (byte)0x00;
    private static final byte SCREEN_WRITE_PREFIX = (byte)0xDB;
    /**
     * Each prefix is written twice at the start of a frame, which is what isReadHead and
     * isWriteHead test for.
     */
    private static final byte READ_BMS_PREFIX = (byte)0x5A;
    private static final byte WRITE_BMS_PREFIX = (byte)0xA5;

    /**
     * Each entry ties a one-byte register address to a label, a factor for the raw value, a format
     * string and a unit; for example, a raw 3650 times 0.001 is 3.65, and "%.3f" turns that into
     * 3.650.
     */
    public enum ReadAddressType {
        SingleOverWarningVoltage(0x01, "单体过压警告", 0.001d, "%.3f", "V"),
        SingleUnderWarningVoltage(0x02, "单体欠压警告", 0.001d, "%.3f", "V"),
        SingleOverProtectVoltage(0x03, "单体过压保护", 0.001d, "%.3f", "V"),
        SingleUnderProtectVoltage(0x04, "单体欠压保护", 0.001d, "%.3f", "V"),
        SingleOverVoltageRestore(0x05, "单体过压恢复", 0.001d, "%.3f", "V"),
        SingleUnderVoltageRestore(0x06, "单体欠压恢复", 0.001d, "%.3f", "V"),
        TotalOverProtectVoltage(0x07, "总体过压保护", 0.1d, "%.1f", "V"),
        TotalUnderProtectVoltage(0x08, "总体欠压保护", 0.1d, "%.1f", "V"),
        ChargeOverCurrentProtect(0x09, "充电过流保护", 0.1d, "%.1f", "A"),
        ChargeOverCurrentProtectDelay(0x0a, "充电过流保护延时", 1, "%.1f", "秒"),
        DischargeOverCurrentProtect(0x0b, "放电过流保护", 0.1d, "%.1f", "A"),
        DischargeOverCurrentProtectDelay(0x0c, "放电过流保护延时", 1, "%.1f", "秒"),
        BalanceExtremeVoltage(0x0d, "均衡极限电压", 0.001d, "%.3f", "V"),
        BalanceControlVoltage(0x0e, "均衡开启电压", 0.001d, "%.3f", "V"),
        BalanceVoltageDifferential(0x0f, "均衡开启压差", 0.001d, "%.3f", "V"),
        BalanceCurrent(0x10, "均衡电流", 10d, "%.0f", "mA"),
        SystemBaseVoltage(0x11, "系统基准电压", 0.001d, "%.3f", "V"),
        CurrentSensorRange(0x12, "电流传感器量程", 0.1d, "%.1f", "A"),
        LaunchCurrent(0x13, "功率启动电流", 1d, "%.0f", "A"),
        ShortedPretectCurrent(0x14, "短路保护电流", 1d, "%.0f", "A"),
        ShortedPretectDelay(0x15,"短路保护延时",1d, "%.0f", "us"),
        NoCurrentAutoStandbyTime(0x16,"自动待机时间",1d, "%.0f", "us"),
        TotoalAd2RealVoltage(0x17, "总压调节参数", 1d, "%.0f", ""),
        BatterySerialNumber(0x18,"电池串数",1d, "%.0f", "S"),
        BatteryOverTemperatureChargeProtect(0x19,"充电高温保护",1d, "%.0f", "℃"),
        BatteryOverTemperatureChargeRestore(0x1a,"充电高温恢复",1d, "%.0f", "℃"),
        BatteryOverTemperatureDischargeProtect(0x1b,"放电高温保护",1d, "%.0f", "℃"),
        BatteryOverTemperatureDischargeRestore(0x1c,"放电高温恢复",1d, "%.0f", "℃"),
        PowertubeOverTemperatureProtect(0x1d, "功率高温保护", 1d, "%.0f", "℃"),
        PowertubeOverTemperatureRestore(0x1e, "功率高温恢复", 1d, "%.0f", "℃"),
        BatteryLowCapacity(0x1f,"电池物理容量",0.000001d, "%.3f", "AH"),
        BatteryHighCapacity(0x20,"电池高字节容量",0.000001d, "%.3f", "AH"),
        BatteryLeftCapacity(0x21,"电池剩余容量",0.001d, "%.3f", "AH"),
        BatteryLeftHighBitCapacity(0x22,"剩余容量高位字节",0.001d, "%.3f", "AH"),
        BatteryTotalCycleCapacity(0x23,"电池总循环容量",0.001d, "%.3f", "AH"),
        BatteryTotalCycleHighBitCapacity(0x24,"电池循环容量高位字节",0.001d, "%.3f", "AH"),
        ChargeLowTemperatureProtect(0x25, "充电低温保护", 1d, "%.0f", "℃"),
        ChargeLowTemperatureRestore(0x26, "充电低温恢复", 1d, "%.0f", "℃"),
        DisChargeLowTemperatureProtect(0x27, "放电低温保护", 1d, "%.0f", "℃"),
        DisChargeLowTemperatureRestore(0x28, "放电低温恢复", 1d, "%.0f", "℃"),
        TireLength(0x29, "一周轮胎长度", 1d, "%.0f", "mm"),
        PauseLength(0x2a, "一周脉冲次数", 1d, "%.0f", ""),
        AutoShutdownVoltage(0x2b, "自动关机电压",0.001d, "%.3f", "V"),
        SingleDiffVoltageProtect(0x2c, "单体压差保护", 0.001d, "%.3f", "V"),
        SlaveNumber(0x2d, "从机模块数", 1d, "%.0f", ""),
        UnderVoltageComplete(0x2e, "欠压内阻补偿", 0.1d, "%.1f", "mΩ"),
        StaticCurrent(0x2f, "静态消耗电流", 0.1d, "%.1f", "mA"),
        SensorTemperatureMask(0x30, "温度传感器屏蔽", 1d, "%.0f", ""),
        BluetoothAddress(0x31, "蓝牙地址", 1, "%.0f", ""),

        HardwareVersion(0x5a, "固件版本号", 1, "%.0f", ""),
        RunningTime(0x64, "运行时间", 1, "%.0f", ""),

        SecondDischargeOverCurrentProtect(0xa2,"二级放电过流保护",0.1d, "%.0f", "A"),
        SecondDischargeOverCurrentProtectDelay(0xa3,"二级放电延时",1d, "%.0f", "us"),

        IronLithium(0xfb, "铁锂参数", 1d, "%.0f", "N"),
        TernaryParameter(0xfa,"三元参数",1d, "%.0f", "V"),
        LithiumTitanate(0xf0,"钛酸锂参数",1d, "%.0f", "A"),
        FirstSoc(0x96,"初始SOC",1d, "%.0f", ""),
        PasswordCheck(0xf5, "密码校验", 1d, "%.0f", ""),
        /**
         * These three entries share 0xFF, so fromAddress returns FactorySerialNo for 0xFF and
         * never reaches the other two; they can only be picked by name.
         */
        FactorySerialNo(0xff, "出厂序列号", 1d, "%.0f", ""),
        SocUnderLimit(0xff, "SOC过低告警", 1d, "%.0f", ""),
        DefaultType(0xff, "", 1d, "%.0f", "");

        private final byte address;
        private final String desc;
        private final double ratio;
        private final String format;
        private final String unit;

        ReadAddressType(int code, String desc, double ratio, String format, String unit) {
            // The narrowing cast keeps the low 8 bits, so codes of 0x80 and above are stored as
            // negative bytes; 0xA2, for example, becomes -94.
            this.address = (byte) code;
            this.desc = desc;
            this.ratio = ratio;
            this.format = format;
            this.unit = unit;
        }

        public String getFormat() {
            return format;
        }

        public String getUnit() {
            return unit;
        }

        public double getRatio() {
            return ratio;
        }

        public byte getAddress() {
            return address;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Scans in declaration order and the first match wins; an unknown address yields
         * DefaultType rather than null.
         */
        public static ReadAddressType fromAddress(byte address) {
            for (ReadAddressType type : ReadAddressType.values()) {
                if (type.address == address) {
                    return type;
                }
            }
            return DefaultType;
        }
    }

    public static boolean isHead(byte[] data) {
        // Arrays shorter than four bytes return false instead of failing on the index.
        return data.length >= 4 && data[0] == HEAD1 && data[1] == HEAD2 && data[2] == HEAD3 && data[3] == HEAD4;
    }

    public static boolean containHead(byte[] data) {
        // Matches the head as text anywhere in the hex string, so leading bytes before the head
        // are allowed.
        String hexData = HexString.bytesToHex(data);
        return hexData.contains("AA55AAFF");
    }

    public static boolean isReadHead(byte[] data) {
        String hexData = HexString.bytesToHex(data);
        // Only the first two bytes count: "5A5A" is READ_BMS_PREFIX twice, as bmsCmd writes it.
        return hexData.startsWith("5A5A");
    }

    public static boolean isWriteHead(byte[] data) {
        String hexData = HexString.bytesToHex(data);
        return hexData.startsWith("A5A5");
    }

    /**
     * Yields DB DB 00 00 00 00, since three zero bytes give a checksum of 0.
     */
    public static byte[] readBmsDeviceCmd() {
        return bmsCmd(SCREEN_WRITE_PREFIX, READ_ADDRESS, EMPTY_PARAM, EMPTY_PARAM);
    }

    public static byte[] requestUpgradeCmd() {
        // Trace: 0xEF is -17 as a signed byte, and -17 + 26 + 1 = 10, giving A5 A5 EF 1A 01 0A.
        return bmsWrite((byte) 0xef, (byte) 0x1a, (byte) 1);
    }

    public static byte[] writeWithTypeParam(ReadAddressType type, int value) {
        // Splits value big-endian into two bytes: 4200 = 0x1068 sends 10 then 68. Bits above 16
        // are dropped, and -1 sends FF FF.
        return bmsWrite(type.getAddress(), (byte)((value >> 8) & 0xff), (byte)(value & 0xff));
    }

    public static byte[] writeWithParam(byte address, int value) {
        return bmsWrite(address, (byte)((value >> 8) & 0xff), (byte)(value & 0xff));
    }

    public static byte[] readBmsParamsByType(ReadAddressType type) {
        return bmsRead(type.getAddress());
    }

    public static byte[] closeBmsPowerCmd() {
        return bmsWrite(CLOSE_BMS_POWER);
    }

    public static byte[] dischargeSwitchCmd(boolean open) {
        // True puts SWITCH_CLOSE (0x00) in the low byte and false puts SWITCH_OPEN (0x01): A5 A5
        // F9 00 00 F9 for true and A5 A5 F9 00 01 FA for false.
        return bmsWrite(DISCHARGE_MOS_SWITCH, EMPTY_PARAM, open ? SWITCH_CLOSE : SWITCH_OPEN);
    }

    public static byte[] clearBmsCurrentCmd() {
        return bmsWrite(CLEAR_BMS_CURRENT);
    }

    public static  byte[] chargeSwitchCmd(boolean open) {
        return bmsWrite(CHARGE_MOS_SWITCH, EMPTY_PARAM, open ? SWITCH_CLOSE : SWITCH_OPEN);
    }

    public static byte[] changeIronLithiumParamCmd() {
        return bmsWrite(CONFIG_LITHIUM_FER_ARGUMENT);
    }

    public static byte[] batteryAutoBalanceCmd() {
        return bmsWrite(AUTO_BALANCE);
    }

    public static byte[] restoreFactorySettingCmd() {
        return bmsWrite(RESTORE_FACTORY_SETTINGS);
    }

    public static byte[] rebootCmd() {
        return bmsWrite(REBOOT);
    }

    public static byte[] apply() {
        return bmsWrite(APPLY);
    }

    public static boolean isResistanceAddress(byte address) {
        // The bounds 0x33 to 0x4A are both positive as signed bytes, so the plain comparison
        // covers that inclusive range.
        return address >= 0x33 && address <= 0x4a;
    }

    public static boolean isSocAddress(byte address) {
        // Both bounds are negative as signed bytes (-106 and -96), so this matches 0x96 to 0xA0.
        // Any address below 0x80 is positive and fails.
        return address >= (byte) 0x96 && address <= (byte) 0xa0;
    }

    public static byte[] changeAddress(int value) {
        // Same big-endian split as writeWithParam, aimed at register 0xF6.
        return bmsWrite(CONFIG_BLE_ADDRESS, (byte)((value >> 8) & 0xff), (byte)(value & 0xff));
    }

    private static byte[] bmsCmd(byte prefix, byte address, byte value1, byte value2) {
        // The checksum covers only address and data; the two prefix bytes are left out.
        return new byte[]{prefix, prefix, address, value1, value2, getCheckSum(address, value1, value2)};
    }

    public static byte[] bmsRead(byte address) {
        return bmsRead(address, EMPTY_PARAM, EMPTY_PARAM);
    }

    private static byte[] bmsWrite(byte address) {
        return bmsWrite(address, EMPTY_PARAM, EMPTY_PARAM);
    }

    private static byte[] bmsWrite(byte address, byte value1, byte value2) {
        return bmsCmd(WRITE_BMS_PREFIX, address, value1, value2);
    }

    private static byte[] bmsRead(byte address, byte value1, byte value2) {
        return bmsCmd(READ_BMS_PREFIX, address, value1, value2);
    }

    public static byte getCheckSum(byte cmd, byte data1, byte data2) {
        // The bytes sign-extend, so the sum runs from -384 to 381. For example, 1 + 0x10 + 0x68 =
        // 121 gives 0x79, and 0xFF (-1) + 0 + 0 = -1 masks to 0xFF.
        int sum = cmd + data1 + data2;

        // Only totals above 255 are negated: for 0x7F three times, 381 turns into -381, and
        // masking that gives 0x83.
        if (sum > 0xff)
            sum = 0xff & (~sum + 0x01);
        return (byte) (0xff & sum);
    }
}
