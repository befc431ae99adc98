package com.raltalia.bms.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.raltalia.bms.inst.BmsState;

/**
 * Service binding events and Bluetooth device link events are reported separately; only
 * onDeviceConnected supplies the device.
 */
public interface BmsStateCallback {


    /**
     * service connected
     */
    void onServiceConnected();


    /**
     * service disconnected
     */
    void onServiceDisconnected();



    /**
     * Bluetooth is connected
     */
    void onDeviceConnected(BluetoothDevice device);


    /**
     * Bluetooth is disconnected
     */
    void onDeviceDisconnected();



    /**
     * call back Battery bmsState
     *
     * @BmsState bmsState
     */
    void callbackBmsState(BmsState bmsState);


    /**
     * call back software version
     * <p>
     * 软件版本
     */
    void callbackSoftwareVersion(String version);


    /**
     * call back hardware version
     * <p>
     * 硬件版本
     */
    void callbackHardwareVersion(String version);






}
