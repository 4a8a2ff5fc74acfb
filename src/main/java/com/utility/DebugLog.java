package com.utility;

import android.util.Log;

/**
 * Debug logging of the utility library: messages go to logcat only while DEBUG is set; exceptions
 * passed to loge also print their stack trace.
 */
public final class DebugLog {

    public static boolean DEBUG = false;

    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void logd(Object message) {
        if (DEBUG) Log.d(TAG, String.valueOf(message));
    }

    public static void logi(Object message) {
        if (DEBUG) Log.i(TAG, String.valueOf(message));
    }

    public static void loge(Object message) {
        if (!DEBUG) return;
        if (message instanceof Throwable) {
            Log.e(TAG, String.valueOf(message), (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
