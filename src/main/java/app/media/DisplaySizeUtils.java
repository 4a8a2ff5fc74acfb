package app.media;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

/**
 * Screen sizes for cover requests and tinted icons for notifications and widgets.
 */
public class DisplaySizeUtils {

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Square artwork as wide as the shorter side of the screen.
     */
    public static Point getArtworkSize(Context context) {
        Point size = getDisplaySize(context);
        int side = Math.min(size.x, size.y);
        return new Point(side, side);
    }

    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) return null;
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
