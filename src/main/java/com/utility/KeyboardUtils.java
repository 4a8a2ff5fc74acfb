/*
 * Watches layout passes on an activity's content view and tells each listener only when the
 * keyboard state flips. The two maps, both keyed by listener, keep the layout callback and the
 * view it is attached to. removeKeyboardToggleListener uses them to detach exactly what
 * addKeyboardToggleListener attached, and the maps hold the view until the listener is removed.
 */
package com.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells listeners when the soft keyboard opens or closes, judged from the visible height of the
 * activity's content view.
 */
public final class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private static final Map<SoftKeyboardToggleListener, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new HashMap<>();
    private static final Map<SoftKeyboardToggleListener, View> rootViews = new HashMap<>();

    private KeyboardUtils() {
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        // Removing first means that adding the same listener twice leaves one callback, not two.
        removeKeyboardToggleListener(listener);
        final View root = activity.findViewById(android.R.id.content);
        // A one-element array lets the lambda change it; null makes the first layout pass always
        // report.
        final Boolean[] lastVisible = {null};
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int screenHeight = root.getRootView().getHeight();
            // The keyboard takes more than 15% of the screen when shown.
            boolean visible = screenHeight - r.bottom > screenHeight * 0.15f;
            // With a 2000 px root and a visible frame that ends at 1200, the 800 px gap is over
            // 300, so visible is true; the listener is told only when that differs from the last
            // value.
            if (lastVisible[0] == null || lastVisible[0] != visible) {
                lastVisible[0] = visible;
                listener.onToggleSoftKeyboard(visible);
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        LISTENERS.put(listener, layoutListener);
        rootViews.put(listener, root);
    }

    public static void removeKeyboardToggleListener(SoftKeyboardToggleListener listener) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = LISTENERS.remove(listener);
        View root = rootViews.remove(listener);
        if (layoutListener != null && root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
