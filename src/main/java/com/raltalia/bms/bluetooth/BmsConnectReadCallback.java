/*
 * One-method listener that carries no data and is only told that the connect-then-read sequence
 * finished.
 */
package com.raltalia.bms.bluetooth;

public interface BmsConnectReadCallback {


    /**
     * 连接并读取成功
     */
    void connectedAndRead();

}
