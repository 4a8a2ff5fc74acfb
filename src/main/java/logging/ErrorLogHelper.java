package logging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Errors that do not stop the app: logged, and reported to Crashlytics as non-fatal.
 */
public class ErrorLogHelper {
    private static final String TAG = "ErrorLogHelper";

    public static void log(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Exception ignored) {
        }
    }
}
