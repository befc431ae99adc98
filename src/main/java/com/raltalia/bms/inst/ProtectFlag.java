/*
 * Defines protection and status flags as single bits of a long, from bit 0 (SET_CHIP_TYPE) to bit
 * 35 (GPS_LOOSE_PROTECT), so several can share one mask and each is tested with a bitwise AND.
 */
package com.raltalia.bms.inst;

public final class ProtectFlag {
    public static final long SET_CHIP_TYPE = 1L;
    public static final long SINGLE_OVER_VOL_PROTECT = 2L;
    /**
     * Declared out of bit order: ALL_VOL_PROTECT is bit 3, while SINGLE_2_OVER_VOL_PROTECT,
     * declared after it, is bit 2.
     */
    public static final long ALL_VOL_PROTECT = 8L;
    public static final long SINGLE_2_OVER_VOL_PROTECT = 4L;
    public static final long SINGLE_LOW_VOL_PROTECT = 16L;
    public static final long SINGLE_2_LOW_VOL_PROTECT = 32L;
    public static final long ALL_LOW_VOL_PROTECT = 64L;
    public static final long ALL_VOL_DIFF_PROTECT = 128L;
    public static final long BATTERY_HIGH_TEMP_CHARGE_PROTECT = 256L;
    public static final long BATTERY_HIGH_TEMP_DISCHARGE_PROTECT = 512L;
    public static final long MOS_HIGH_TEMP_PROTECT = 1024L;
    public static final long BATTERY_LOW_TEMP_CHARGE_PROTECT = 2048L;
    public static final long BATTERY_LOW_TEMP_DISCHARGE_PROTECT = 4096L;
    public static final long CHARGE_OVER_CURRENT_PROTECT = 8192L;
    public static final long DISCHARGE_OVER_CURRENT_PROTECT = 16384L;
    public static final long DISCHARGE_2_OVER_CURRENT_PROTECT = 32768L;
    public static final long SHORT_CIRCUIT_PROTECT = 65536L;
    /**
     * Bits 17 to 20 are four discharge switch flags and bits 21 to 24 are four charge switch
     * flags, each group in consecutive bits.
     */
    public static final long CONTROL_DISCHARGE_SWITCH_1 = 131072L;
    public static final long CONTROL_DISCHARGE_SWITCH_2 = 262144L;
    public static final long CONTROL_DISCHARGE_SWITCH_3 = 524288L;
    public static final long CONTROL_DISCHARGE_SWITCH_4 = 1048576L;
    public static final long CONTROL_CHARGE_SWITCH_1 = 2097152L;
    public static final long CONTROL_CHARGE_SWITCH_2 = 4194304L;
    public static final long CONTROL_CHARGE_SWITCH_3 = 8388608L;
    public static final long CONTROL_CHARGE_SWITCH_4 = 16777216L;
    public static final long BALANCE_LOOSE_FRAME = 33554432L;
    public static final long CURRENT_EXCEPTION = 67108864L;
    public static final long DISCHARGE_MOS_EXCEPTION = 134217728L;
    public static final long CHARGE_MOS_EXCEPTION = 268435456L;
    public static final long INNER_CHAT_EXCEPTION = 536870912L;
    public static final long PRE_CHARGE_FAILED = 1073741824L;
    /**
     * Bit 31: from here on the values no longer fit a positive int, so masks holding them must
     * stay long. A cast to int drops bits 32 and up and turns bit 31 negative.
     */
    public static final long BMS_INITIAL = 2147483648L;
    public static final long SELF_DETECT1 = 4294967296L;
    public static final long SELF_DETECT2 = 8589934592L;
    public static final long CHARGE_COMM_DETECT = 17179869184L;
    public static final long GPS_LOOSE_PROTECT = 34359738368L;
}
