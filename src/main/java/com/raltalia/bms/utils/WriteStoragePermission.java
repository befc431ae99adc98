/*
 * Checks for, and requests, the write-external-storage permission on behalf of an activity.
 */
package com.raltalia.bms.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class WriteStoragePermission {
    /**
     * Comes back as the request code in the activity's onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 12;

    public static boolean isWriteStoragePermissionGranted(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the storage permission that isWriteStoragePermissionGranted checks.
     */
    public static void requestWriteStoragePermission(Activity activity) {
        // Returns at once; the user's answer arrives later through that callback, not from this
        // method.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
    }
}
