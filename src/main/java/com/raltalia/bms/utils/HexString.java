/*
 * Formats bytes as two-digit upper-case hex, with or without spaces between them.
 */
package com.raltalia.bms.utils;

public final class HexString {

    /**
     * Upper-case digits with no separators; null gives an empty string.
     */
    public static String bytesToHex(byte[] data) {
        return toHex(data, "");
    }

    /**
     * For example {0x0A, -1} gives "0A FF".
     */
    public static String bytesToHexWithSeparate(byte[] data) {
        return toHex(data, " ");
    }

    public static String getByteConcat(byte[] data) {
        return toHex(data, "");
    }

    private static String toHex(byte[] data, String separator) {
        if (data == null) return "";
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // The separator goes only between bytes, never at either end.
            if (builder.length() > 0) builder.append(separator);
            // Masking makes -1 print as FF rather than as a sign-extended value.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
