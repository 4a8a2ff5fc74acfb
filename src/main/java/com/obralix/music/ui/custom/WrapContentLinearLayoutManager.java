/*
 * Linear layout manager that silently swallows any exception from the parent's child layout pass.
 * Nothing is logged, and a failing pass leaves the list as it stands instead of propagating the
 * error.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    /**
     * Each constructor only forwards to LinearLayoutManager; this one gives a vertical,
     * non-reversed layout.
     */
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Unlike the grid variant, a failure here leaves no log or report behind.
            super.onLayoutChildren(recycler, state);
        } catch (Exception ignored) {
        }
    }
}
