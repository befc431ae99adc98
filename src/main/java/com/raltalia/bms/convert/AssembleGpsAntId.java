/*
 * Turns bytes 2 to 9 of a message into a 16-character id by splitting each byte into its high and
 * low nibble and writing each nibble as one hex digit.
 */
package com.raltalia.bms.convert;

public class AssembleGpsAntId {

    /**
     * 解析报文中 AntId [2] [3] [4] [5] [6] [7] [8] [9]
     * @param array
     * @return
     */
    public static String analysisGpsAntId(byte[] array) {
        // Example: array[2] = 0x3A gives the nibbles 3 and 10, which print as "3a". Every element
        // is 0 to 15, so each becomes exactly one digit. The input needs at least 10 elements.
        byte[]antId = new byte[] {(byte)((array[2] & 0xff) >> 4),
                (byte)(array[2] & 0x0f),
                (byte)((array[3] & 0xff) >> 4),
                (byte)(array[3] & 0x0f),
                (byte)((array[4] & 0xff) >> 4),
                (byte)(array[4] & 0x0f),
                (byte)((array[5] & 0xff) >> 4),
                (byte)(array[5] & 0x0f),
                (byte)((array[6] & 0xff) >> 4),
                (byte)(array[6] & 0x0f),
                (byte)((array[7] & 0xff) >> 4),
                (byte)(array[7] & 0x0f),
                (byte)((array[8] & 0xff) >> 4),
                (byte)(array[8] & 0x0f),
                (byte)((array[9] & 0xff) >> 4),
                (byte)(array[9] & 0x0f)};
        return bytesToHexString(antId);
    }

    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // No zero padding is added, so {0x01, 0x23} gives "123", and values of 16 or more take
            // two digits.
            stringBuilder.append(Integer.toHexString(src[i] & 0xFF));
        }
        return stringBuilder.toString();
    }
}
