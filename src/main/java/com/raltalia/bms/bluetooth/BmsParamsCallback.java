package com.raltalia.bms.bluetooth;

/**
 * onBmsWrite is overloaded on int and long, so an int argument without an L suffix picks the int
 * form.
 */
public interface BmsParamsCallback {


    /**
     * 回调
     *
     * @param type
     * @param value
     */
    void onBmsParamsCallback(int type, int[] value);


    void onSuccess();


    /**
     * onBmsWrite
     *
     * @param value
     */
    void onBmsWrite(int address, int value);


    /**
     * onBmsWrite
     *
     * @param value
     */
    void onBmsWrite(int address, long value);

    /**
     * 出现异常
     *
     * @param command
     * @param error
     */
    void onError(int command, int error, int resp);
}
