/*
 * Lookup table of 81 log codes. Each constant maps a numeric address to an event text, a value
 * label, a low and high address byte, and a range number. Three static lookups search the
 * constants by address. Addresses run 1 to 81 with no duplicates, so each lookup finds at most one
 * match and returns null for any other number.
 */
package com.raltalia.bms.convert;

public enum BmsLogDictEnum {
    /**
     * A leading zero makes an octal literal, so 01 to 07 equal 1 to 7. Writing 08 or 09 would not
     * compile, which is why rows 8 and 9 drop the zero.
     */
    BLDE_001(01, "电池类型未设置","总压", (byte) 1, (byte) 0, 100),
    BLDE_002(02, "单体过压保护","电流", (byte) 2, (byte) 0, 10),
    BLDE_003(03, "单体过压恢复","SOC", (byte) 3, (byte) 0, 1),
    BLDE_004(04, "单体2级过压保护","功率温度", (byte) 4, (byte) 0, 1),
    BLDE_005(05, "单体2级过压恢复","均衡温度", (byte) 5, (byte) 0, 1),
    BLDE_006(06, "总压过压保护","最大电池温度", (byte) 6, (byte) 0, 1),
    BLDE_007(07, "总压过压恢复","最小电池温度", (byte) 7, (byte) 0, 1),
    BLDE_008(8, "单体欠压保护","温度最大位置", (byte) 8, (byte) 0, 1),
    BLDE_009(9, "单体欠压恢复","温度最小位置", (byte) 9, (byte) 0, 1),
    BLDE_010(10, "单体2级欠压保护","最大单体电压", (byte) 10, (byte) 0, 1000),
    BLDE_011(11, "单体2级欠压恢复","最大单体位置", (byte) 11, (byte) 0, 1),
    BLDE_012(12, "总压欠压保护","最小单体电压", (byte) 12, (byte) 0, 1000),
    BLDE_013(13, "总压欠压恢复","最小单体位置", (byte) 13, (byte) 0, 1),
    BLDE_014(14, "单体压差保护","平均单体电压", (byte) 14, (byte) 0, 1000),
    BLDE_015(15, "单体压差恢复","单体压差", (byte) 15, (byte) 0, 1000),
    BLDE_016(16, "电池高温充电保护","有效电池数", (byte) 16, (byte) 0, 1),
    BLDE_017(17, "电池高温充电恢复","CV", (byte) 17, (byte) 0, 1),
    BLDE_018(18, "电池高温放电保护","DV", (byte) 18, (byte) 0, 1),
    BLDE_019(19, "电池高温放电恢复","DSV", (byte) 19, (byte) 0, 1),
    BLDE_020(20, "MOS高温保护","充电MOS状态", (byte) 20, (byte) 0, 1),
    BLDE_021(21, "MOS高温恢复","放电MOS状态", (byte) 21, (byte) 0, 1),
    /**
     * From address 22 on, the value label is the empty string, so bmsLogVal returns "" for these
     * rows and null only for unknown addresses.
     */
    BLDE_022(22, "电池低温充电保护", "", (byte) 22, (byte) 0, 1),
    BLDE_023(23, "电池低温充电恢复", "", (byte) 23, (byte) 0, 1),
    BLDE_024(24, "电池低温放电保护", "", (byte) 24, (byte) 0, 1),
    BLDE_025(25, "电池低温放电恢复", "", (byte) 25, (byte) 0, 1),
    BLDE_026(26, "充电过流保护", "", (byte) 26, (byte) 0, 1),
    BLDE_027(27, "充电过流恢复", "", (byte) 27, (byte) 0, 1),
    BLDE_028(28, "放电过流保护", "", (byte) 28, (byte) 0, 1),
    BLDE_029(29, "放电过流恢复", "", (byte) 29, (byte) 0, 1),
    BLDE_030(30, "放电二级过流保护", "", (byte) 30, (byte) 0, 1),
    BLDE_031(31, "放电二级过流恢复", "", (byte) 31, (byte) 0, 1),
    BLDE_032(32, "短路保护", "", (byte) 32, (byte) 0, 1),
    BLDE_033(33, "短路恢复", "", (byte) 33, (byte) 0, 1),
    BLDE_034(34, "控制放电开关1", "", (byte) 34, (byte) 0, 1),
    BLDE_035(35, "控制放电开关2", "", (byte) 35, (byte) 0, 1),
    BLDE_036(36, "控制放电开关3", "", (byte) 36, (byte) 0, 1),
    BLDE_037(37, "控制放电开关4", "", (byte) 37, (byte) 0, 1),
    BLDE_038(38, "控制充电开关1", "", (byte) 38, (byte) 0, 1),
    BLDE_039(39, "控制充电开关2", "", (byte) 39, (byte) 0, 1),
    BLDE_040(40, "控制充电开关3", "", (byte) 40, (byte) 0, 1),
    BLDE_041(41, "控制充电开关4", "", (byte) 41, (byte) 0, 1),
    BLDE_042(42, "均衡线掉串", "", (byte) 42, (byte) 0, 1),
    BLDE_043(43, "电流异常", "", (byte) 43, (byte) 0, 1),
    BLDE_044(44, "放电MOS异常", "", (byte) 44, (byte) 0, 1),
    BLDE_045(45, "充电MOS异常", "", (byte) 45, (byte) 0, 1),
    BLDE_046(46, "内部通信异常", "", (byte) 46, (byte) 0, 1),
    BLDE_047(47, "单体过压告警", "", (byte) 47, (byte) 0, 1),
    BLDE_048(48, "单体欠压告警", "", (byte) 48, (byte) 0, 1),
    BLDE_049(49, "单体压差告警", "", (byte) 49, (byte) 0, 1),
    BLDE_050(50, "总压过压告警", "", (byte) 50, (byte) 0, 1),
    BLDE_051(51, "总压欠压告警", "", (byte) 51, (byte) 0, 1),
    BLDE_052(52, "电池高温充电告警", "", (byte) 52, (byte) 0, 1),
    BLDE_053(53, "电池高温放电告警", "", (byte) 53, (byte) 0, 1),
    BLDE_054(54, "电池低温充电告警", "", (byte) 54, (byte) 0, 1),
    BLDE_055(55, "电池低温放电告警", "", (byte) 55, (byte) 0, 1),
    BLDE_056(56, "MOS高温告警", "", (byte) 56, (byte) 0, 1),
    BLDE_057(57, "充电过流告警", "", (byte) 57, (byte) 0, 1),
    BLDE_058(58, "放电过流告警", "", (byte) 58, (byte) 0, 1),
    BLDE_059(59, "SOC一级告警", "", (byte) 59, (byte) 0, 1),
    BLDE_060(60, "SOC二级告警", "", (byte) 60, (byte) 0, 1),
    BLDE_061(61, "单体效验异常", "", (byte) 61, (byte) 0, 1),
    BLDE_062(62, "总压单体异常", "", (byte) 62, (byte) 0, 1),
    BLDE_063(63, "预充失败", "", (byte) 63, (byte) 0, 1),
    BLDE_064(64, "电池充满", "", (byte) 64, (byte) 0, 1),
    BLDE_065(65, "电池充电中", "", (byte) 65, (byte) 0, 1),
    BLDE_066(66, "电池放电中", "", (byte) 66, (byte) 0, 1),
    BLDE_067(67, "充电器连接C", "", (byte) 67, (byte) 0, 1),
    BLDE_068(68, "充电器连接R", "", (byte) 68, (byte) 0, 1),
    BLDE_069(69, "充电器连接S", "", (byte) 69, (byte) 0, 1),
    BLDE_070(70, "充电MOS开", "", (byte) 70, (byte) 0, 1),
    BLDE_071(71, "放电MOS开", "", (byte) 71, (byte) 0, 1),
    BLDE_072(72, "均衡开", "", (byte) 72, (byte) 0, 1),
    BLDE_073(73, "进入待机", "", (byte) 73, (byte) 0, 1),
    BLDE_074(74, "均衡极限", "", (byte) 74, (byte) 0, 1),
    BLDE_075(75, "均衡压差", "", (byte) 75, (byte) 0, 1),
    BLDE_076(76, "自动均衡", "", (byte) 76, (byte) 0, 1),
    BLDE_077(77, "均衡过温", "", (byte) 77, (byte) 0, 1),
    BLDE_078(78, "复位BMS", "", (byte) 78, (byte) 0, 1),
    BLDE_079(79, "升级APP", "", (byte) 79, (byte) 0, 1),
    BLDE_080(80, "升级BOOT", "", (byte) 80, (byte) 0, 1),
    BLDE_081(81, "关闭电源", "", (byte) 81, (byte) 0, 1);

    /**
     * For every constant addrLi equals address, and addrHi below is 0.
     */
    private byte addrLi;

    private byte addrHi;

    /**
     * Holds 100 for address 1, 10 for address 2, and 1000 for addresses 10, 12, 14 and 15. It is 1
     * for every other row.
     */
    private int range;

    private int address;

    private String bmsEvent;

    private String bmsLogVal;

    /**
     * The parameter order (address, event, value label, addrLi, addrHi, range) differs from the
     * field order above, so new rows must follow the parameter list.
     */
    BmsLogDictEnum(int address, String bmsEvent,String bmsLogVal, byte addrLi, byte addrHi, int range) {
        this.address = address;
        this.bmsEvent = bmsEvent;
        this.bmsLogVal = bmsLogVal;
        this.addrLi = addrLi;
        this.addrHi = addrHi;
        this.range = range;
    }

    /**
     * Scans values() in declaration order, which builds a new array on each call, and returns the
     * event text of the matching address.
     */
    public static String event(int address) {
        for (BmsLogDictEnum bmsLogDictEnum : BmsLogDictEnum.values()) {
            if (bmsLogDictEnum.address == address) {
                return bmsLogDictEnum.getBmsEvent();
            }
        }
        return null;
    }
    /**
     * Same scan as event, returning the value label instead.
     */
    public static String bmsLogVal(int address) {
        for (BmsLogDictEnum bmsLogDictEnum : BmsLogDictEnum.values()) {
            if (bmsLogDictEnum.address == address) {
                return bmsLogDictEnum.getBmsLogVal();
            }
        }
        return null;
    }

    /**
     * Returns the whole constant, so a caller can read its address bytes and range in one lookup.
     */
    public static BmsLogDictEnum bmsLog(int address) {
        for (BmsLogDictEnum bmsLogDictEnum : BmsLogDictEnum.values()) {
            if (address == bmsLogDictEnum.address) {
                return bmsLogDictEnum;
            }
        }
        return null;
    }

    public int getAddress() {
        return address;
    }

    /**
     * Enum constants are single shared instances, so any setter here changes the table for every
     * caller in the process.
     */
    public void setAddress(int address) {
        this.address = address;
    }


    public String getBmsEvent() {
        return bmsEvent;
    }

    public void setBmsEvent(String bmsEvent) {
        this.bmsEvent = bmsEvent;
    }

    public String getBmsLogVal() {
        return bmsLogVal;
    }

    public void setBmsLogVal(String bmsLogVal) {
        this.bmsLogVal = bmsLogVal;
    }

    public byte getAddrLi() {
        return addrLi;
    }

    public void setAddrLi(byte addrLi) {
        this.addrLi = addrLi;
    }

    public byte getAddrHi() {
        return addrHi;
    }

    public void setAddrHi(byte addrHi) {
        this.addrHi = addrHi;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }
}
