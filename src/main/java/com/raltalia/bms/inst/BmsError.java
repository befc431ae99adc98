/*
 * Holds one BMS error report as a code plus the address and value it concerns, and turns the code
 * into user-facing text. Constants cover password and permission errors, range and address
 * violations, and bin upgrade outcomes, including success codes. getErrorMessageByCode handles
 * only two codes and returns an empty string for every other.
 */
package com.raltalia.bms.inst;

import android.content.Context;
import android.content.Intent;

import com.raltalia.bms.R;
import com.raltalia.bms.ui.permission.PermissionCheckActivity;

/**
 * @Description: bms错误信息
 */
public class BmsError {
    //5, 密码短
    public static final int ERROR_PASSWORD = 5;
    //1, 密码不正确
    public static final int ERROR_PERMISSION = 1;
    //2, 设置的值小于最小值
    public static final int ERROR_LESS_THAN_MIN = 2;
    //3, 设置的值大于最大值
    public static final int ERROR_LARGE_THAN_MAX = 3;
    //4, 要访问的地址超出了最大值
    public static final int ERROR_ADDRESS_EXCEED = 4;
    //6,bms bin升级成功
    public static final int ERROR_BMS_UPGRADE_BIN_SUCCESS = 6;
    //7,gprs bin升级成功
    public static final int ERROR_GPRS_UPGRADE_BIN_SUCCESS = 7;
    //8, err bin 错误
    public static final int ERROR_BMS_UPGRADE_BIN_FAILED = 8;
    //9, err bin 错误
    public static final int ERROR_GPRS_UPGRADE_BIN_FAILED = 9;
    //16,蓝牙boot升级成功
    public static final int ERROR_BOOT_UPGRADE_BIN_SUCCESS = 16;
    public static final int ERROR_BIN_NOT_MATCH = 17;

    /**
     * Only code is read in this class; address and value are left for callers.
     */
    public int code;
    public int address;
    public int value;


    public static String getErrorMessageByCode(Context context, BmsError bmsError) {
        String message = "";
        // ERROR_PERMISSION also starts PermissionCheckActivity from the given context, so a caller
        // asking only for text still opens that screen. ERROR_ADDRESS_EXCEED returns its message
        // alone.
        switch (bmsError.code) {
            case ERROR_PERMISSION: {
                message = context.getString(R.string.current_no_permission);
                Intent intent = new Intent(context, PermissionCheckActivity.class);
                context.startActivity(intent);
            }
            break;
            case ERROR_ADDRESS_EXCEED: {
                message = context.getString(R.string.address_exceed);
            }
            break;
        }

        return message;
    }

}
