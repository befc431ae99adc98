/*
 * Listener for raw system log frames, implemented by BmsSystemLogManager to parse log entries.
 */
package com.raltalia.bms.bluetooth;

public interface BmsSystemLogCallback {

    /**
     * 系统日志事件回调
     *
     * @param data
     */
    void callback(byte[] data);
}
