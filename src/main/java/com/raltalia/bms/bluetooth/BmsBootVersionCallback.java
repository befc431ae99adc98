/*
 * Callback for version text decoded from BMS parameter-read replies.
 */
package com.raltalia.bms.bluetooth;

public interface BmsBootVersionCallback {

    /**
     * Gets the reply's payload bytes, decoded with the default charset and not trimmed.
     */
    void onBootVersion(String firmwareVersion);

    void onSoftwareVersion(String softwareVersion);
}
