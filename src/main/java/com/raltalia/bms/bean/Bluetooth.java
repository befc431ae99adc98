/*
 * Serializable value for one Bluetooth device: a name, a MAC address and a mutable connected flag.
 * Equality and hashing use only the name and address, so flipping the flag never changes set or
 * map membership.
 */
package com.raltalia.bms.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class Bluetooth implements Serializable {
    private final String deviceName;
    private final String macAddress;
    /**
     * Defaults to false under the two-argument constructor, and equals and hashCode leave it out.
     */
    private boolean connected;

    public Bluetooth(String deviceName, String macAddress) {
        this.deviceName = deviceName;
        this.macAddress = macAddress;
    }

    public Bluetooth(String deviceName, String macAddress, boolean connected) {
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * A null or empty name comes back as "", but equals still compares the raw field, so a null
     * name and an empty name read the same here yet compare unequal.
     */
    public String getDeviceName() {
        return TextUtils.isEmpty(deviceName) ? "" : deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null name shows as "null"; the connected flag is left out.
        return "Bluetooth{" +
                "deviceName='" + deviceName + '\'' +
                ", macAddress='" + macAddress + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bluetooth bluetooth = (Bluetooth) o;

        if (deviceName != null ? !deviceName.equals(bluetooth.deviceName) : bluetooth.deviceName != null)
            return false;
        return macAddress != null ? macAddress.equals(bluetooth.macAddress) : bluetooth.macAddress == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals with the usual 31 multiplier, counting a null
        // field as 0, so equal objects always hash alike.
        int result = deviceName != null ? deviceName.hashCode() : 0;
        result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
        return result;
    }
}
