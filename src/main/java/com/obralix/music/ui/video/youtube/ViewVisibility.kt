/*
 * Extension helpers that set a view's visibility, with setVisible mapping false to GONE rather
 * than INVISIBLE.
 */
package com.obralix.music.ui.video.youtube

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.setVisible(visible: Boolean) = if (visible) show() else hide()
