/*
 * Reads a BluetoothDevice's connection state by looking up its isConnected method by name at
 * runtime and invoking it. Any failure, including a null result that fails unboxing, is rethrown
 * as IllegalStateException.
 */
package com.raltalia.bms.ui.device;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BluetoothDeviceWrapper {

    @SuppressWarnings("JavaReflectionMemberAccess")
    public static boolean isConnected(BluetoothDevice device){
        try {
            Method m = device.getClass().getMethod("isConnected", (Class[]) null);
            return (Boolean) m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
