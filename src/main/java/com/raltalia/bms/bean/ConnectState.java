/*
 * Pairs an RxAndroidBle connection with a MAC address string; both are fixed at construction,
 * never change afterward and are not null-checked.
 */
package com.raltalia.bms.bean;

import com.polidea.rxandroidble2.RxBleConnection;

public class ConnectState {
    public RxBleConnection getConnection() {
        return connection;
    }

    private final RxBleConnection connection;

    public String getMacAddress() {
        return macAddress;
    }

    private final String macAddress;

    public ConnectState(RxBleConnection connection, String macAddress) {
        this.connection = connection;
        this.macAddress = macAddress;
    }
}
