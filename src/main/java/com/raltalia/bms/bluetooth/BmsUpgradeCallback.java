package com.raltalia.bms.bluetooth;

/**
 * Single-method listener; the int is passed through as received.
 */
public interface BmsUpgradeCallback {

    /**
     * @param index
     */
    void requestData(int index);
}
