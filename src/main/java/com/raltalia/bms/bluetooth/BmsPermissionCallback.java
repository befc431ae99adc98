/*
 * Listener for permission queries, reporting a permission level, an error code, or a chip id
 * string.
 */
package com.raltalia.bms.bluetooth;

public interface BmsPermissionCallback {

    /**
     * @param permissionLevel
     */
    void onPermissionLevel(int permissionLevel);


    void onError(int code);


    void onChipIdResult(String chipId);

}
