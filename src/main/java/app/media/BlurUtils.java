/*
 * Turns a drawable into an ARGB_8888 bitmap whose size is given in dp, so a widget background can
 * be handed over as a bitmap.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Draws widget backgrounds into bitmaps for RemoteViews and previews.
 */
public class BlurUtils {

    /**
     * Width and height are in dp.
     */
    public static Bitmap drawableToBitmap(Context context, int widthDp, int heightDp, Drawable drawable) {
        // dp are converted to pixels with the screen density and truncated. Math.max keeps each
        // side at 1 pixel or more, because createBitmap rejects a size of 0; a width of 0 dp still
        // gives a bitmap 1 pixel wide.
        int width = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, context.getResources().getDisplayMetrics()));
        int height = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
