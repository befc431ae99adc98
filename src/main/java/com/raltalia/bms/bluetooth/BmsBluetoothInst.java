/*
 * Holds the BMS protocol constants, the app-wide password levels, and builders that turn a
 * function code, address and length into a framed byte array. A frame is 0x7E and 0xA1, then the
 * function code, a little-endian 16-bit address, a length byte and optional data. Next comes a
 * CRC16 over everything after the head byte, high byte first, and the frame ends with 0xAA 0x55.
 * loadPwd fills the password fields from shared preferences, and each setter writes its field
 * back.
 */
package com.raltalia.bms.bluetooth;

import android.content.Context;
import android.text.TextUtils;

import com.raltalia.bms.BaseApplication;
import com.raltalia.bms.utils.CRC16;
import com.raltalia.bms.utils.SharedPrefsUtils;

import java.util.Arrays;

import timber.log.Timber;

/**
 * It describe all BMS instructions.
 * <br>
 * If developer want to extend instruction, just need add it in here.
 */
public final class BmsBluetoothInst {


    public static final String DEFAULT_FIRST_LEVEL_PASSWORD = "12345678";

    public static final byte PROTOCOL_FRAME_HEAD = 0x7E;
    public static final byte PROTOCOL_ADD = (byte) 0xA1;
    public static final byte FUNCTION_CODE_FAILED_MSG = (byte) 0xFF;
    public static final byte FUNCTION_CODE_REAL_TIME_STATUS = 0x01;
    public static final byte FUNCTION_CODE_SETTINGS_PARAMS = 0x02;
    public static final byte FUNCTION_CODE_SYS_LOG = 0x03;
    public static final byte FUNCTION_CODE_CHIP_ID = 0x04;
    public static final byte FUNCTION_CODE_SYS_PROTECT_TIMES = 0x05;
    public static final byte FUNCTION_CODE_GPS_DATA = 0x06;
    public static final byte FUNCTION_CODE_GPRS_PARAMS = 0x07;
    public static final byte FUNCTION_CODE_BMS_UPGRADE = (byte) 0x52;
    public static final byte FUNCTION_CODE_BMS_CONTROL = (byte) 0x51;
    public static final byte FUNCTION_CODE_GPRS_UPGRADE = (byte) 0x53;
    public static final byte FUNCTION_CODE_VERIFY_PWD = 0x23;
    public static final byte FUNCTION_CODE_WRITE_PARAMS = 0x22;
    public static final byte FUNCTION_CODE_WRITE_GPRS = 0x26;
    public static final byte FUNCTION_RESPONSE_WRITE_PARAMS = 0x42;
    public static final byte FUNCTION_CODE_BOOT_UPGRADE = (byte) 0x55;

    public static final byte FUNCTION_CODE_REMOTE_UPGRADE = 0x24;
    public static final byte FUNCTION_CODE_SERVER_VERIFY = 0x25;


    public static final byte FUNCTION_RESPONSE_PERMISSION = 0x43;

    /**
     * 响应标志位
     */
    public static final byte FUNCTION_RESPONSE_FLAG = 0x10;

    public static final byte PROTOCOL_FRAME_TAIL_1 = (byte) 0xAA;
    public static final byte PROTOCOL_FRAME_TAIL_2 = (byte) 0x55;


    public static String sAdminPwd = "";
    /**
     * Level 1 starts at the default and keeps it until a non-empty stored value replaces it.
     * Levels 2 to 5 start empty until loadPwd runs.
     */
    public static String sLevel1Pwd = DEFAULT_FIRST_LEVEL_PASSWORD;
    public static String sLevel2Pwd = "";
    public static String sLevel3Pwd = "";
    public static String sLevel4Pwd = "";
    public static String sLevel5Pwd = "";

    public static final String KEY_PWD_LEVEL_1 = "pwd_level_1";
    public static final String KEY_PWD_LEVEL_2 = "pwd_level_2";
    public static final String KEY_PWD_LEVEL_3 = "pwd_level_3";
    public static final String KEY_PWD_LEVEL_4 = "pwd_level_4";
    public static final String KEY_PWD_LEVEL_5 = "pwd_level_5";


    public static void loadPwd() {
        Context context = BaseApplication.getApp();
        String pwdFirst = SharedPrefsUtils.getStringPreference(context, KEY_PWD_LEVEL_1);
        // TextUtils.isEmpty treats null and empty alike, so a missing or cleared level-1 entry
        // leaves the current value in place. After setLevel1Pwd("") and a restart, loadPwd keeps
        // the default.
        if (!TextUtils.isEmpty(pwdFirst)) {
            sLevel1Pwd = pwdFirst;
        }
        // Levels 2 to 5 take the stored value exactly as returned, with no fallback.
        sLevel2Pwd = SharedPrefsUtils.getStringPreference(context, KEY_PWD_LEVEL_2);
        sLevel3Pwd = SharedPrefsUtils.getStringPreference(context, KEY_PWD_LEVEL_3);
        sLevel4Pwd = SharedPrefsUtils.getStringPreference(context, KEY_PWD_LEVEL_4);
        sLevel5Pwd = SharedPrefsUtils.getStringPreference(context, KEY_PWD_LEVEL_5);
    }

    /**
     * Updates the in-memory value and persists it under the matching key, so the next loadPwd
     * restores it. The other four setters do the same for their levels.
     */
    public static void setLevel1Pwd(String pwdFirst) {
        sLevel1Pwd = pwdFirst;
        SharedPrefsUtils.setStringPreference(BaseApplication.getApp(), KEY_PWD_LEVEL_1, pwdFirst);
    }

    public static void setLevel2Pwd(String pwdSecond) {
        sLevel2Pwd = pwdSecond;
        SharedPrefsUtils.setStringPreference(BaseApplication.getApp(), KEY_PWD_LEVEL_2, pwdSecond);
    }

    public static void setLevel3Pwd(String pwdThird) {
        sLevel3Pwd = pwdThird;
        SharedPrefsUtils.setStringPreference(BaseApplication.getApp(), KEY_PWD_LEVEL_3, pwdThird);
    }

    public static void setLevel4Pwd(String pwdForth) {
        sLevel4Pwd = pwdForth;
        SharedPrefsUtils.setStringPreference(BaseApplication.getApp(), KEY_PWD_LEVEL_4, pwdForth);
    }

    public static void setLevel5Pwd(String pwdFifth) {
        sLevel5Pwd = pwdFifth;
        SharedPrefsUtils.setStringPreference(BaseApplication.getApp(), KEY_PWD_LEVEL_5, pwdFifth);
    }


    /**
     * build the read target instruction
     *
     * @param functionCode the bms function code
     * @param address      the target address
     * @param dataLength   read byte length
     * @return the byte[10]
     */
    public static byte[] buildReadBmsInst(byte functionCode, int address, byte dataLength) {
        // Only the first 10 bytes are filled, and the final copy trims the buffer to them.
        byte[] inst = new byte[20];
        inst[0] = PROTOCOL_FRAME_HEAD;
        inst[1] = PROTOCOL_ADD;
        inst[2] = functionCode;
        // The low byte goes first, and only the low 16 bits of the address are kept: 0x10203
        // becomes 0x03, 0x02.
        inst[3] = (byte) (address & 0xFF);
        inst[4] = (byte) ((address >> 8) & 0xFF);
        inst[5] = dataLength;
        // The CRC covers the five bytes from PROTOCOL_ADD through the length byte, excluding the
        // head.
        int crc = CRC16.getCrc16(Arrays.copyOfRange(inst, 1, 6), (byte) 5);
        Timber.i("crc: %s", crc);
        inst[6] = (byte) (crc >> 8);
        inst[7] = (byte) (crc & 0xFF);
        inst[8] = PROTOCOL_FRAME_TAIL_1;
        inst[9] = PROTOCOL_FRAME_TAIL_2;
        return Arrays.copyOf(inst, 10);
    }

    /**
     * build the read target instruction
     *
     * @param functionCode the bms function code
     * @param address      the target address
     * @param dataLength   read byte length
     * @param data         that will send to bms data
     * @return the instruction bytes, 10 bytes longer than data
     */
    public static byte[] buildReadBmsInstWithData(byte functionCode, int address, byte dataLength, byte[] data) {
        byte[] inst = new byte[20 + data.length];
        inst[0] = PROTOCOL_FRAME_HEAD;
        inst[1] = PROTOCOL_ADD;
        inst[2] = functionCode;
        inst[3] = (byte) (address & 0xFF);
        inst[4] = (byte) ((address >> 8) & 0xFF);
        // dataLength is written as given and is not checked against data.length.
        inst[5] = dataLength;
        // index points at the last written byte, so after the loop it is 5 + n. With a 3-byte data
        // array, the data sits at bytes 6 to 8.
        int index = 5;
        for (byte b : data) {
            inst[++index] = b;
        }
        // The pre-increment makes the range end exclusive at 6 + n, so the CRC covers the 5 + n
        // bytes from 1 to 5 + n. With n = 3 that is bytes 1 to 8, and index is left at 9, the CRC
        // high-byte slot.
        int crc = CRC16.getCrc16(Arrays.copyOfRange(inst, 1, ++index), (byte) (5 + data.length));
        Timber.i("crc: %s", crc);
        inst[index] = (byte) (crc >> 8);
        inst[++index] = (byte) (crc & 0xFF);
        inst[++index] = PROTOCOL_FRAME_TAIL_1;
        inst[++index] = PROTOCOL_FRAME_TAIL_2;
        // With n = 3 the CRC sits at bytes 9 and 10 and the tail at 11 and 12. The returned frame
        // has 13 bytes, 10 more than the data.
        return Arrays.copyOf(inst, ++index);
    }
}
