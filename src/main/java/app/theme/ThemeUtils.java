/*
 * Small theme helpers: one checks whether theme values changed after a given time, the other tints
 * a view through TintHelper.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import app.view.TintHelper;

public final class ThemeUtils {

    @SuppressLint("CommitPrefEdits")
    public static boolean hasValuesChangedSince(Context context, long todayMillis) {
        // Needs the configured flag set. A missing "values_changed" reads as -1, so with
        // todayMillis 0 the check is -1 > 0, which is false.
        return ThemeHelper.isConfigured(context) &&
                ThemeHelper.getPrefs(context).getLong("values_changed", -1) > todayMillis;
    }

    public static void tintView(View view, int color) {
        // The false argument is passed through to TintHelper unchanged.
        TintHelper.setTint(view, color, false);
    }
}
