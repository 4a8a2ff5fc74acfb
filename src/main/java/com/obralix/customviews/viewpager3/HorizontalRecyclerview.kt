/*
 * Shows a list that only scrolls sideways, since every setLayoutManager call, including the one
 * made in init, installs the same horizontal LinearLayoutManager. The shared
 * RecyclerTouchInterceptor is attached to each instance to settle whether a parent view may take
 * horizontal drags.
 */
package com.obralix.customviews.viewpager3

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HorizontalRecyclerview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = androidx.recyclerview.R.attr.recyclerViewStyle
) :
    RecyclerView(context, attrs, defStyle) {

    private val layoutManager: LinearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    init {
        setLayoutManager(layoutManager)
        addOnItemTouchListener(RecyclerTouchInterceptor)
    }

    // Always keeps the horizontal layout manager, whatever is passed in
    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layoutManager)
    }
}
