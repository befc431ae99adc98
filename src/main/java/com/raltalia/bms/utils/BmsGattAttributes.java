package com.raltalia.bms.utils;

public final class BmsGattAttributes {
    /**
     * The BMS service, in the lower-case form that UUID.toString gives.
     */
    public static final String BMS_WRITE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    /**
     * The characteristic of BMS_WRITE that requests are written to and replies are notified on.
     */
    public static final String BMS_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";
}
