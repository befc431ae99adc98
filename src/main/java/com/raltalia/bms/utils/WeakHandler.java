package com.raltalia.bms.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper.
 */
public class WeakHandler extends Handler {

    public WeakHandler() {
        super(Looper.getMainLooper());
    }
}
