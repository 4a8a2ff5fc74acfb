package app.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewUtils {

    public static void setViewBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * Removes the listener from the observer the view has at call time. The observer is not
     * cached.
     */
    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.removeOnGlobalLayoutListener(listener);
    }

}
