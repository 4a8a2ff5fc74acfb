/*
 * Logcat helpers under one tag at info, error, debug and warning level, plus logException, which
 * writes a throwable's text with its stack trace. Each call checks DebugFlags.DEBUG_ENABLED first.
 */
package logging;

import android.util.Log;

import app.config.DebugFlags;

/**
 * Debug-build log lines for ads and services; nothing is written in release builds.
 */
public class DebugLog2 {
    private static final String TAG = "DebugLog2";

    public static void log(String message) {
        if (DebugFlags.DEBUG_ENABLED) Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        if (DebugFlags.DEBUG_ENABLED) Log.e(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        if (DebugFlags.DEBUG_ENABLED) Log.d(TAG, String.valueOf(message));
    }

    public static void logWarning(String message) {
        if (DebugFlags.DEBUG_ENABLED) Log.w(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        // The throwable serves both as the message, through its toString, and as the attached
        // stack trace; a null throwable logs the text "null" with no trace.
        if (DebugFlags.DEBUG_ENABLED) Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
