/*
 * Shared constants: preference keys for a device's name and MAC address, a download base address
 * and a loop period value.
 */
package com.raltalia.bms;

public class Constants {
    public static final String KEY_DEVICE_NAME = "device-name";
    public static final String KEY_MAC_ADDRESS = "device-mac-address";
    public static final String DOWNLOAD_URL = "https://download.example:10000";
    public static final int LOOP_PERIOD = 2000;
}
