/*
 * Contract shared by the ratio layouts: the view itself, its mutable ratio and mode, and the
 * suggested minimum sizes that RatioLayoutHelper measures from.
 */
package com.obralix.music.ui.custom.ratio

import android.view.View

import java.lang.reflect.Method

interface RatioLayout {
    val self: View

    var _ratio: Float

    var _ratioBy: Int

    fun getSuggestedWidth(): Int

    fun getSuggestedHeight(): Int

    companion object {
        // Cached reflective accessors for View's protected suggested-size getters
        var minHeightMethod: Method? = null

        var minWidthMethod: Method? = null
    }
}
