package com.raltalia.bms.utils;

/**
 * Reads the BMS's multi-byte fields, which are all little-endian.
 */
public final class BitUtils {

    public static int getUInt8(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    public static int getUInt16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    public static short getShort(byte[] data, int offset) {
        return (short) getUInt16(data, offset);
    }

    public static int getInt32(byte[] data, int offset) {
        return getUInt16(data, offset) | getUInt16(data, offset + 2) << 16;
    }

    /**
     * Returns long, so that callers can shift the high half by 32 and pick the long overloads.
     */
    public static long getUInt32(byte[] data, int offset) {
        return getInt32(data, offset) & 0xFFFFFFFFL;
    }
}
