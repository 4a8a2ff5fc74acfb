/*
 * Decides, for every list it is attached to, whether a parent view may take over a drag, and never
 * consumes events itself. A down event records the touch x. On each move, the parent may intercept
 * when the list shows its last item during a left drag or its first item during a right drag;
 * otherwise the parent is blocked until up or cancel.
 */
package com.obralix.customviews.viewpager3

import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerTouchInterceptor : RecyclerView.OnItemTouchListener {

    /**
     * Since this is an object, one value is shared by every list using the listener. It holds the
     * down x, truncated to an Int.
     */
    private var lastDownX = 0

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                lastDownX = e.x.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val isScrollToLeft = e.x < lastDownX

                val itemCount = rv.adapter?.itemCount ?: 0
                val lastItemPosition =
                    (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val firstItemPosition =
                    (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // Example: a down at x=300 and a move to x=250 is a left drag; with 5 items and
                // item 4 visible last, the parent may take over. With an empty adapter, itemCount
                // - 1 is -1, which matches the NO_POSITION result of findLastVisibleItemPosition.
                if (isScrollToLeft && lastItemPosition == itemCount - 1 || !isScrollToLeft && firstItemPosition == 0) {
                    // Scrolling to end or beginning => let parent handle event
                    rv.parent?.requestDisallowInterceptTouchEvent(false)
                    return false
                }
                // Disallow the parent to intercept touch event.
                rv.parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                lastDownX = 0
                rv.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }
}
