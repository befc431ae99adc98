/*
 * Listener that hands GPS payloads to implementers as raw byte arrays.
 */
package com.raltalia.bms.bluetooth;

public interface BmsGpsCallback {


    /**
     * gps有效数据回调
     */
    void onGpsData(byte[] data);



}
