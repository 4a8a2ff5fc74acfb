package tracking;

import android.app.Activity;

import com.utility.DebugLog;

/**
 * Logs the screen the user is on when a dialog opens over it.
 */
public class ScreenLogger {

    public static void log(Activity activity) {
        DebugLog.logi("dialog over " + activity.getClass().getSimpleName());
    }
}
