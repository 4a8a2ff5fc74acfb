/*
 * Empty marker interface bounding the view type a BasePresenter attaches.
 */
package com.obralix.music.ui.base;

public interface BaseView {
}
