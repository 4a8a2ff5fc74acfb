/*
 * A LinearLayout variant that routes measuring through RatioLayoutHelper. onMeasure hands the
 * incoming specs to applyRatioMeasure and lets LinearLayout measure with the exact specs it
 * returns. setRatio and setRatioBy update the stored values and request layout when they change.
 */
package com.obralix.music.ui.custom.ratio

import android.annotation.SuppressLint
import android.widget.LinearLayout

class RatioLinearLayout protected constructor() : LinearLayout(null), RatioLayout {
    override lateinit var self: RatioLinearLayout
        private set
    override var _ratio: Float = 0F
    override var _ratioBy: Int = 0

    override fun getSuggestedWidth(): Int {
        return RatioLayoutHelper.getSuggestedMinWidth(this)
    }

    override fun getSuggestedHeight(): Int {
        return RatioLayoutHelper.getSuggestedMinHeight(this)
    }

    fun measureWithRatio(widthMeasureSpec: Int, heightMeasureSpec: Int, callback: (Int, Int) -> Unit) {
        RatioLayoutHelper.applyRatioMeasure(this, widthMeasureSpec, heightMeasureSpec, callback)
    }

    @SuppressLint("MissingSuperCall")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // LinearLayout's own measuring runs only inside this callback, with the ratio-derived
        // exact specs.
        measureWithRatio(widthMeasureSpec, heightMeasureSpec) { newWidthMeasureSpec, newHeightMeasureSpec ->
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
        }
    }

    fun setRatio(ratio: Float) {
        RatioLayoutHelper.setRatio(this, ratio)
    }

    fun setRatioBy(ratioBy: Int) {
        RatioLayoutHelper.setRatioBy(this, ratioBy)
    }
}
