package webutil;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Small view and intent helpers of the browser screen.
 */
public class BrowserViewUtils {

    /** Enables or disables a button and dims it while disabled. */
    public static void setEnabledState(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    /** The http(s) URL an ACTION_VIEW intent carries, else "" (never null). */
    public static String getUrlFromIntent(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return "";
        }
        Uri data = intent.getData();
        if (data == null || data.getScheme() == null) {
            return "";
        }
        String scheme = data.getScheme();
        return scheme.equals("http") || scheme.equals("https") ? data.toString() : "";
    }
}
