/*
 * Result codes a BMS returns for a control command, numbered 1 to 7; 1 means success and the rest
 * name failure reasons.
 */
package com.raltalia.bms.inst;

/**
 * bms控制应答
 */
public final class BmsControlResp {

    public static final int SUCCESS = 0x1;
    public static final int FAILED = 0x2;
    public static final int PERMISSION_NOT_ENOUGH = 0x3;
    public static final int ADDRESS_EXCEED = 0x4;
    public static final int BATTERY_TYPE_WRONG = 0x5;
    public static final int CURRENT_INFO_ERROR = 0x6;
    public static final int BIN_NOT_MATCH = 0x7;

}
