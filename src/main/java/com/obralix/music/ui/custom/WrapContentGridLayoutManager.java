/*
 * Grid layout manager whose child layout pass catches any exception from the parent
 * implementation. It logs the exception and reports it to Firebase Crashlytics as a non-fatal
 * error instead of letting it propagate.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utility.DebugLog;

public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception ex) {
            // After a caught failure the pass returns normally, leaving whatever children were
            // laid out before the throw.
            DebugLog.loge(ex);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
