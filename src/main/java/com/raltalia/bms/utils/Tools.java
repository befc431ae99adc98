/*
 * Small stateless helpers for screen units, durations, fixed-size text, installed packages, the
 * clipboard, the soft keyboard and null strings.
 */
package com.raltalia.bms.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;

public final class Tools {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Seconds as days, hours, minutes and seconds; the larger units only once they are reached.
     */
    public static String getTimeFormat(Context context, long seconds) {
        // For 3661 seconds this gives 0 days, 1 hour and 1 minute, so "1时1分1秒". Once a larger unit
        // shows, smaller zeros stay, so 86401 gives "1天0时0分1秒". 59 gives just "59秒".
        long days = seconds / 86400, hours = seconds % 86400 / 3600, minutes = seconds % 3600 / 60;
        StringBuilder builder = new StringBuilder();
        if (days > 0) builder.append(days).append("天");
        if (days > 0 || hours > 0) builder.append(hours).append("时");
        if (days > 0 || hours > 0 || minutes > 0) builder.append(minutes).append("分");
        return builder.append(seconds % 60).append("秒").toString();
    }

    /**
     * Text of a fixed-size field: the bytes up to the first NUL.
     */
    public static String bytes2String(byte[] data) {
        // With no NUL byte the whole array is decoded; a NUL at index 0 gives an empty string.
        int end = 0;
        while (end < data.length && data[end] != 0) end++;
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    public static boolean checkPackage(Context context, String packageName) {
        try {
            // Flags 0 only asks whether the package is installed; an unknown name throws and maps
            // to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to use, so nothing is hidden.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String noneNullString(String text) {
        return text == null ? "" : text;
    }
}
