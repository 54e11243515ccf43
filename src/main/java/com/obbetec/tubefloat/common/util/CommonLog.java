/*
 * Static helpers that send debug and error lines to the platform log, with a fixed app tag for
 * thrown exceptions.
 */
package com.obbetec.tubefloat.common.util;

import android.util.Log;

/**
 * Logging over android.util.Log, so the app's tags and messages go through one place.
 */
public class CommonLog {
    private static final String TAG = "TubeFloat";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Throwable e) {
        // String.valueOf logs a missing message as the text null.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
