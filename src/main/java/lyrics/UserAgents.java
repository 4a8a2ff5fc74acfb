package lyrics;

import android.content.Context;
import android.webkit.WebSettings;

public final class UserAgents {

    /**
     * The device WebView's own user agent.
     */
    public static String getDefault(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
