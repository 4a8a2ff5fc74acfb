/*
 * Applies one colour to a view in one of four ways: as a background tint list, as an SRC_IN colour
 * filter on an ImageView, as a TextView's text colour, or as a tint on any other view's background
 * drawable.
 */
package app.view;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class TintHelper {

    /**
     * Tints the view's background, or its content (icon or text) when background is false.
     */
    public static void setTint(View view, int color, boolean background) {
        if (background) {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else {
            Drawable drawable = view.getBackground();
            // mutate keeps the tint off other views that share the drawable's state. A view with
            // no background is left as it is.
            if (drawable != null) drawable.mutate().setTint(color);
        }
    }
}
