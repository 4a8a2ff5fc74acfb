/*
 * Builds a FrameLayout whose layout params fill the parent in both width and height, for use as a
 * host frame.
 */
package app.ui.fragment

import android.content.Context
import android.widget.FrameLayout

fun Context.createFullSizeLayout(): FrameLayout {
    return FrameLayout(this).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }
}
