// Stand-in for MPAndroidChart's Utils, with only the members this app calls.
// It keeps no data and draws nothing.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {

    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
