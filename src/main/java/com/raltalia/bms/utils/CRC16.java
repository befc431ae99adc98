package com.raltalia.bms.utils;

/**
 * CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF), the check of the BMS frames.
 */
public final class CRC16 {

    /**
     * The length comes as a byte and is read unsigned, so frames of 128 to 255 bytes are covered whole.
     */
    public static int getCrc16(byte[] data, byte length) {
        return calcCrc16(data, 0, length & 0xFF);
    }

    public static int calcCrc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
