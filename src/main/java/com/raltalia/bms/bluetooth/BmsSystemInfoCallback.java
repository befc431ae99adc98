package com.raltalia.bms.bluetooth;

/**
 * describe :  callback System data parsed
 */
public interface BmsSystemInfoCallback {


    /**
     * 保护次数
     *
     * @param values
     */
    void onProtectTimes(int[] values);


    /**
     * 电池id
     *
     */
    void onBatteryId(String batteryId);


    /**
     * MCU编号
     */
    void onChipId(String chipId);
}
