package com.raltalia.bms.inst;

/**
 * 电池故障标志位
 */
public final class WarningFlag {

    // 00001: 单体过压报警
    public static final long SINGLE_OVER_VOL_WARNING = 0x00001;

    // 00002：总体过压报警
    public static final long ALL_OVER_VOL_WARNING = 0x00002;

    // 00004：单体欠压报警
    public static final long SINGLE_LOW_VOL_WARNING = 0x00004;

    // 00008：总体欠压报警
    public static final long ALL_LOW_VOL_WARNING = 0x000008;

    // 00010：单体压差报警
    public static final long SINGLE_VOL_DIFF_WARNING = 0x000010;

    // 00020：电池充电高温报警
    public static final long BATTERY_HIGH_TEMP_CHARGE_WARNING = 0x00020;

    // 00040：电池放电高温报警
    public static final long BATTERY_HIGH_TEMP_DISCHARGE_WARNING = 0x00040;

    // 00080：电池充电低温报警
    public static final long BATTERY_LOW_TEMP_CHARGE_WARNING = 0x00080;

    // 00100：电池放电低温报警
    public static final long BATTERY_LOW_TEMP_DISCHARGE_WARNING = 0x00100;

    // 00400：充电过流报警
    public static final long CHARGE_OVER_CURRENT_WARNING = 0x000400;

    // 00800：放电过流报警
    public static final long DISCHARGE_OVER_CURRENT_WARNING = 0x00800;

    // 00200：MOS高温报警
    public static final long MOS_HIGH_TEMP_WARNING = 0x00200;

    // 01000：SOC第一级报警
    public static final long SOC_FIRST_LEVEL_WARNING = 0x001000;

    // 02000：SOC第二级报警
    public static final long SOC_SECOND_LEVEL_WARNING = 0x002000;

    // 04000：单体检测异常
    public static final long SINGLE_CHECK_EXCEPTION = 0x004000;

    // 08000：总体检测异常
    public static final long ALL_VOL_CHECK_EXCEPTION = 0x008000;

    // 800000：充电MOS导通
    public static final long CHARGE_MOS_ON = 0x800000;

    // 1000000：放电MOS导通
    public static final long DISCHARGE_MOS_ON = 0x1000000;

    // 200000000：总体系统错误报警
    public static final long SYS_ERROR = 0x200000000L;

    // 20000：电池充满
    public static final long BATTERY_FULL = 0x20000;

    // 10000：预充电失败
    public static final long PRE_CHARGE_FAILED = 0x10000;

    // 40000：充电中
    public static final long BATTERY_CHARGING = 0x40000;

    // 80000：          放电中
    public static final long BATTERY_DISCHARGING = 0x80000;

    // 100000：充电器连接：CAN通信
    public static final long CHARGER_CONN_CAN = 0x100000;

    // 200000：充电器连接：485 通信
    public static final long CHARGER_CONN_485 = 0x200000;

    // 400000：充电器连接：电流检测
    public static final long CHARGER_CONN_CUR = 0x400000;

    // 2000000：均衡状态
    public static final long BALANCE_STATUS_ON = 0x2000000L;

    // 4000000：待机状态
    public static final long STANDBY_STATUS = 0x4000000L;

    // 40000000：均衡温度超差
    public static final long BALANCE_EXCEED_TEMP = 0x40000000L;

    // 8000000：均衡级别：极端
    public static final long BALANCE_EXTREME = 0x8000000L;

    // 20000000：均衡方式：自动，1则为自动
    public static final long BALANCE_AUTO = 0x20000000L;

    // 10000000：全压差
    public static final long BALANCE_VOL_DIFF = 0x10000000L;

    // 80000000：电压保护：单体过压等
    public static final long VOL_PROTECT = 0x80000000L;

    // 100000000：温度保护:充电低温保护、MOS温度保护
    public static final long TEMP_PROTECT = 0x100000000L;

    // 400000000：GPS失联警告
    public static final long GPS_LOST = 0x400000000L;
}
