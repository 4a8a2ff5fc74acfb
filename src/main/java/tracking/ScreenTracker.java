package tracking;

import android.app.Activity;

import com.utility.DebugLog;

/**
 * Records that a screen or dialog was shown on the given activity.
 */
public class ScreenTracker {

    public static void track(Activity activity) {
        DebugLog.logd("screen shown on " + activity.getClass().getSimpleName());
    }
}
