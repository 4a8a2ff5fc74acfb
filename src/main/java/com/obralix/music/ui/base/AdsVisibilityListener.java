package com.obralix.music.ui.base;

/**
 * Screens and views that put a loading state over their content: showLoadingProgress shows it and
 * hideLoadingProgress takes it away again. Fragments and views hand both on to their activity.
 */
public interface AdsVisibilityListener {

    default void hideLoadingProgress() {
    }

    default void showLoadingProgress() {
    }
}
