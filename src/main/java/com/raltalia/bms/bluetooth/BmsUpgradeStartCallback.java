package com.raltalia.bms.bluetooth;

/**
 * Single-method listener for the reply that starts an upgrade.
 */
public interface BmsUpgradeStartCallback {


    /**
     * @param resp
     */
    void response(int resp);
}
