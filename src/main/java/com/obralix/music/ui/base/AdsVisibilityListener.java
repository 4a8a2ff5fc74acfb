package com.obralix.music.ui.base;

/**
 * Screens and views that put a loading state over their content: hideEmpty shows it and
 * showEmpty takes it away again. Fragments and views hand both on to their activity.
 */
public interface AdsVisibilityListener {

    default void showEmpty() {
    }

    default void hideEmpty() {
    }
}
