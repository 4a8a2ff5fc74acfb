/*
 * Writes ad-flow messages to logcat under one tag, at debug, info or warning level, and only when
 * DebugFlags.DEBUG_ENABLED is set.
 */
package logging;

import android.util.Log;

import app.config.DebugFlags;

/**
 * Debug-build log lines of the ad flow.
 */
public class AdsLog {
    private static final String TAG = "AdsLog";

    public static void debug(String message) {
        // String.valueOf turns a null message into the text "null", since Log throws on a null
        // message.
        if (DebugFlags.DEBUG_ENABLED) Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        if (DebugFlags.DEBUG_ENABLED) Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        if (DebugFlags.DEBUG_ENABLED) Log.w(TAG, String.valueOf(message));
    }
}
