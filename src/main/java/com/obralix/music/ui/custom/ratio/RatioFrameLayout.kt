/*
 * A FrameLayout whose measured size follows a width-to-height ratio. At construction,
 * RatioLayoutHelper reads the ratio and its mode from XML attributes. onMeasure passes the
 * incoming specs to the helper and lets FrameLayout measure with the exact specs it returns, and
 * the setters store new values and request layout.
 */
package com.obralix.music.ui.custom.ratio

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class RatioFrameLayout(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), RatioLayout {

    override val self: RatioFrameLayout = this
    override var _ratio: Float = 1F
    override var _ratioBy: Int = 0

    /**
     * This block runs after the _ratio and _ratioBy initializers above, so the attribute values it
     * writes are not overwritten by those defaults.
     */
    init {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    override fun getSuggestedWidth(): Int {
        return RatioLayoutHelper.getSuggestedMinWidth(this)
    }

    override fun getSuggestedHeight(): Int {
        return RatioLayoutHelper.getSuggestedMinHeight(this)
    }

    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        RatioLayoutHelper.initFromAttributes(this, context, attrs, defStyleAttr, defStyleRes)
    }

    fun measureWithRatio(widthMeasureSpec: Int, heightMeasureSpec: Int, callback: (Int, Int) -> Unit) {
        RatioLayoutHelper.applyRatioMeasure(this, widthMeasureSpec, heightMeasureSpec, callback)
    }

    override fun getAccessibilityClassName(): CharSequence = RatioLayout::class.java.name

    @SuppressLint("MissingSuperCall")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // FrameLayout's own measuring runs only inside this callback, so it sees only the
        // ratio-derived exact specs and never the incoming ones.
        measureWithRatio(widthMeasureSpec, heightMeasureSpec) { newWidthMeasureSpec, newHeightMeasureSpec ->
            super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
        }
    }

    fun setRatio(ratio: Float) {
        RatioLayoutHelper.setRatio(this, ratio)
    }

    fun setRatioAndRatioBy(ratio: Float, ratioBy: Int) {
        RatioLayoutHelper.setRatioAndRatioBy(this, ratio, ratioBy)
    }

    fun setRatioBy(ratioBy: Int) {
        RatioLayoutHelper.setRatioBy(this, ratioBy)
    }
}
