/*
 * A pager whose pages can hold a zoomable TouchImageView, routing touches between the pager and
 * that image. Every touch goes first to a ScaleGestureDetector. A pinch turns swiping off when it
 * begins and back on when it ends, and reports the same value to any listener set with
 * setOnScaleListener. While the current page's image is zoomed and can still pan, events go
 * straight to the image instead of through the pager, and isChildScrolling records which way each
 * event went.
 */
package com.obralix.customviews.viewpager3

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewGroup
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import com.ortiz.touchview.TouchImageView
import com.obralix.customviews.viewpager3.widget.ViewPager3

class ZoomViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ViewPager3(context, attrs) {
    private var scaleDetector: ScaleGestureDetector? = null
    private var scaleListener: ((Boolean) -> Unit)? = null

    init {
        initScaleDetector(context)
    }

    private fun initScaleDetector(context: Context) {
        scaleDetector = ScaleGestureDetector(context, ZoomScaleListener { isEnable ->
            // prevent viewpager from intercepting drag events
            setEnableSwipe(isEnable)
            scaleListener?.invoke(isEnable)
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            // The detector sees every event before routing, so a pinch is tracked even when the
            // image takes the event below.
            scaleDetector!!.onTouchEvent(this)
        }

        // forward event to the zoomable view
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        val view = layoutManager?.findViewByPosition(currentItem)
        // Only direct children of the current page are searched, and the first TouchImageView
        // found is used.
        if (view != null && view is ViewGroup) {
            var imageView: TouchImageView? = null
            for (i in 0 until view.childCount) {
                val child = view[i]
                if (child is TouchImageView) {
                    imageView = child
                    break
                }
            }
            if (imageView?.isZoomed == true) {
                val zoomedRect = imageView.zoomedRect
                // The rect is compared with 0 and 1 as fractions of the image. Example: if the
                // image can pan left and the rect spans 0.2 to 0.7, the result is true and only
                // the image gets the event. At right = 1 the result is false and the pager's own
                // dispatch runs.
                val canScrollRight = if (imageView.canScrollHorizontally(-1)) {
                    zoomedRect.right < 1f
                } else {
                    imageView.canScrollHorizontally(
                        1
                    ) && zoomedRect.left > 0f
                }
                isChildScrolling = canScrollRight
                if (canScrollRight) {
                    return imageView.dispatchTouchEvent(ev)
                }
            } else {
                isChildScrolling = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun setEnableSwipe(enableSwipe: Boolean?) {
        super.setEnableSwipe(enableSwipe)
    }

    fun setOnScaleListener(onScaleListener: (Boolean) -> Unit) {
        this.scaleListener = onScaleListener
    }

    class ZoomScaleListener(private val onScaleListener: (Boolean) -> Unit) :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            onScaleListener(false)
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            onScaleListener(true)
        }
    }
}
