/*
 * Reads and writes strings in one private preferences file, named after the package plus
 * "_preferences".
 */
package com.raltalia.bms.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getStringPreference(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static boolean setStringPreference(Context context, String key, String value) {
        // commit writes before returning and reports whether it succeeded, blocking the calling
        // thread meanwhile.
        return getPreferences(context).edit().putString(key, value).commit();
    }
}
