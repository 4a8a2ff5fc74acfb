/*
 * Reads theme colours and flags from one private SharedPreferences file. When a key is absent, it
 * falls back to values resolved from the context's theme attributes. Java evaluates the fallback
 * argument on every call, even when a stored value is returned.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import app.view.AttrUtil;

public final class ThemeHelper {

    public static int getPrimaryTextColor(Context context) {
        return getPrefs(context).getInt("text_color_primary", AttrUtil.resolveColor(context, android.R.attr.textColorPrimary));
    }

    public static int getSecondaryTextColor(Context context) {
        return getPrefs(context).getInt("text_color_secondary", AttrUtil.resolveColor(context, android.R.attr.textColorSecondary));
    }

    public static boolean isConfigured(Context context) {
        // Reads false when the flag has never been written.
        return getPrefs(context).getBoolean("is_configured", false);
    }

    /**
     * Protected so ThemeUtils in the same package can read other keys from the same file.
     */
    protected static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("[[example_app-theme-helper]]", Context.MODE_PRIVATE);
    }

    public static int getAccentColor(Context context) {
        // When no accent colour is stored, the value is resolved from the accent attribute, with
        // the parsed hex colour passed as the last-resort default.
        return getPrefs(context).getInt("accent_color", AttrUtil.resolveColorWithFallback(context, AccentAttrRes.accentAttr, Color.parseColor("#263238")));
    }
}
