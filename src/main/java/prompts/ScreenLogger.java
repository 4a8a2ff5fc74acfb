package prompts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Startup prompt of the main screen. Only its calls are kept, not its content, so it is never
 * due and shows nothing.
 */
public class ScreenLogger {

    public static boolean shouldShow(Context context) {
        return false;
    }

    public static void markSkipped(Context context) {
    }

    public Dialog show(Activity activity) {
        return null;
    }
}
