/*
 * Static helpers that set a view background, detach a global layout listener, and move an ad view
 * into a container.
 */
package app.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewUtils {

    public static void setViewBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Removes the listener from the observer the view holds at call time.
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Moves the ad view into the container, out of any parent it still has. Nulls are ignored.
     */
    public static void addAdView(android.view.ViewGroup container, View adView) {
        if (container == null || adView == null) return;
        // A view can have only one parent and addView throws if it still has one, so it is
        // detached first.
        if (adView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
    }

}
