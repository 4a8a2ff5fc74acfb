/*
 * Reads a colour attribute from the context's theme. It returns fallback, or 0 through
 * resolveColor, when the theme leaves the attribute unset.
 */
package app.view;

import android.content.Context;
import android.content.res.TypedArray;

public final class AttrUtil {

    public static int resolveColor(Context context, int attr) {
        return resolveColorWithFallback(context, attr, 0);
    }

    public static int resolveColorWithFallback(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }
}
