/*
 * Shared logic for any RatioLayout. initFromAttributes sets the ratio and mode once,
 * applyRatioMeasure turns incoming measure specs into exact specs handed to a callback, and the
 * setters update values and request layout on change. Suggested minimum sizes come from View's
 * protected getters through reflection, cached in RatioLayout's companion for every implementing
 * class.
 */
package com.obralix.music.ui.custom.ratio

import android.content.Context
import android.util.AttributeSet
import android.view.View

import java.lang.reflect.Modifier

import app.config.StyleableAttrs

import kotlin.math.roundToInt

object RatioLayoutHelper {
    fun getSuggestedMinHeight(layout: RatioLayout): Int =
        reflectSuggestedMinHeight(layout)
    fun getSuggestedMinWidth(layout: RatioLayout): Int =
        reflectSuggestedMinWidth(layout)

    fun initFromAttributes(layout: RatioLayout, context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.attrIds083, defStyleAttr, 0)

        val defaultRatio = 1F
        val defaultRatioBy = 0
        try {
            // Index 0 of the styled array is read as the float ratio and index 1 as the int mode;
            // if reading throws, the fields keep their previous values.
            layout._ratio = typedArray.getFloat(0, defaultRatio)
            layout._ratioBy = typedArray.getInt(1, defaultRatioBy)
        } catch (e: Exception) {
            // Do nothing
        } finally {
            typedArray.recycle()
        }

        // Clamping comes after finally so it also applies when reading failed: a mode outside 0..2
        // becomes 0, and a ratio of zero or below becomes 1.
        layout._ratioBy = if (layout._ratioBy in 0..2) layout._ratioBy else defaultRatioBy
        layout._ratio = if (layout._ratio <= 0) defaultRatio else layout._ratio
    }

    // ratioBy: 0 = fit inside the available size, 1 = height from width, 2 = width from height
    fun applyRatioMeasure(layout: RatioLayout, widthMeasureSpec: Int, heightMeasureSpec: Int, callback: (Int, Int) -> Unit) {
        // getDefaultSize returns the suggested minimum for an UNSPECIFIED spec and the spec's size
        // otherwise.
        val widthSize = View.getDefaultSize(layout.getSuggestedWidth(), widthMeasureSpec)
        val heightSize = View.getDefaultSize(layout.getSuggestedHeight(), heightMeasureSpec)

        val ratio = layout._ratio

        var resultWidth = widthSize
        var resultHeight = heightSize
        when (layout._ratioBy) {
            0 -> {
                // Example, ratio 1.5 and 300 by 400 available: width from height is 600, wider
                // than 300, so the result is 300 by 200; with 300 by 100 the width 150 fits,
                // giving 150 by 100.
                resultWidth = (heightSize * ratio).roundToInt()
                if (resultWidth > widthSize) {
                    // too wide: keep the width and derive the height from it
                    resultWidth = widthSize
                    resultHeight = (widthSize / ratio).roundToInt()
                }
            }
            1 -> {
                // With ratio 1.5 and width 300 the height becomes 200, whatever height was
                // offered.
                resultHeight = (widthSize / ratio).roundToInt()
            }
            2 -> {
                resultWidth = (heightSize * ratio).roundToInt()
            }
        }
        // Both results become EXACTLY specs; any mode other than 0, 1 or 2 passes the default
        // sizes through unchanged.
        val resultWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(resultWidth, View.MeasureSpec.EXACTLY)
        val resultHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(resultHeight, View.MeasureSpec.EXACTLY)

        callback.invoke(resultWidthMeasureSpec, resultHeightMeasureSpec)
    }

    fun setRatio(layout: RatioLayout, ratio: Float) {
        // The setters store values without the range checks of initFromAttributes; layout is
        // requested only once the view has been laid out, since the first measure pass reads the
        // new value anyway.
        if (layout._ratio != ratio) {
            layout._ratio = ratio
            if (layout.self.isLaidOut) {
                layout.self.requestLayout()
            }
        }
    }

    fun setRatioAndRatioBy(layout: RatioLayout, ratio: Float, ratioBy: Int) {
        if (layout._ratioBy != ratioBy || layout._ratio != ratio) {
            layout._ratio = ratio
            layout._ratioBy = ratioBy
            if (layout.self.isLaidOut) {
                layout.self.requestLayout()
            }
        }
    }

    fun setRatioBy(layout: RatioLayout, ratioBy: Int) {
        if (layout._ratioBy != ratioBy) {
            layout._ratioBy = ratioBy
            if (layout.self.isLaidOut) {
                layout.self.requestLayout()
            }
        }
    }

    // Reads View's protected getSuggestedMinimumHeight via reflection, falling back to minimumHeight
    fun reflectSuggestedMinHeight(layout: RatioLayout): Int {
        try {
            val cacheMethod = RatioLayout.minHeightMethod
            if (cacheMethod != null) {
                // The cached Method serves all RatioLayout instances; a reflection failure, or no
                // match, falls back to minimumHeight.
                return cacheMethod.invoke(layout.self) as Int
            } else {
                for (method in View::class.java.declaredMethods) {
                    if (method.name == "getSuggestedMinimumHeight") {
                        method.isAccessible = true
                        RatioLayout.minHeightMethod = method

                        return method.invoke(layout.self) as Int
                    }
                }
            }
            return layout.self.minimumHeight
        } catch (e: Exception) {
            return layout.self.minimumHeight
        }
    }

    // Reads View's protected getSuggestedMinimumWidth via reflection, falling back to minimumWidth
    fun reflectSuggestedMinWidth(layout: RatioLayout): Int {
        try {
            val cacheMethod = RatioLayout.minWidthMethod
            if (cacheMethod != null) {
                return cacheMethod.invoke(layout.self) as Int
            } else {
                for (method in View::class.java.declaredMethods) {
                    // This lookup takes only a protected method of this name, while the height
                    // lookup matches by name alone.
                    if (Modifier.isProtected(method.modifiers) &&
                        method.name == "getSuggestedMinimumWidth"
                    ) {
                        method.isAccessible = true
                        RatioLayout.minWidthMethod = method

                        return method.invoke(layout.self) as Int
                    }
                }
            }
            return layout.self.minimumWidth
        } catch (e: Exception) {
            return layout.self.minimumWidth
        }
    }
}
