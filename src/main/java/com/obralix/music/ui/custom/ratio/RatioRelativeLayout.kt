/*
 * A RelativeLayout variant that routes measuring through RatioLayoutHelper. onMeasure hands the
 * incoming specs to applyRatioMeasure and lets RelativeLayout measure with the exact specs it
 * returns. setRatio and setRatioBy update the stored values and request layout when they change.
 */
package com.obralix.music.ui.custom.ratio

import android.annotation.SuppressLint
import android.widget.RelativeLayout

class RatioRelativeLayout protected constructor() : RelativeLayout(null), RatioLayout {
    override lateinit var self: RatioRelativeLayout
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

    /**
     * For accessibility, the view reports the RatioLayout interface name instead of
     * RelativeLayout's.
     */
    override fun getAccessibilityClassName(): CharSequence = RatioLayout::class.java.name

    @SuppressLint("MissingSuperCall")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // RelativeLayout measures its children only against the ratio-derived exact size passed to
        // this callback.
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
