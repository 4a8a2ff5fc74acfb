/*
 * Linear layout manager whose smooth scroll to a position uses its own scroller. That scroller
 * lines the target item up with the start of the list rather than with whichever edge the scroll
 * direction gives.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made on each call, and its context comes from the RecyclerView.
        RecyclerView.SmoothScroller smoothScroller = new CustomSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    protected LinearLayoutManagerWithSmoothScroller() {
        // Delegates to LinearLayoutManager(Context), which sets a vertical layout that is not
        // reversed.
        super(null);
    }

    private class CustomSmoothScroller extends LinearSmoothScroller {
        // Snap the target item to the start of the list
        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The outer manager supplies the direction by comparing the target with the first
            // child's position.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }
        public CustomSmoothScroller(Context context) {
            super(context);
        }
    }
}
