/*
 * Listener for the outcome of a control command, which arrives as a single int response code.
 */
package com.raltalia.bms.bluetooth;

public interface BmsControlCallback {


    void onControlResp(int resp);

}
