package com.obralix.music.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.custom.WrapContentGridLayoutManager;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

/**
 * Shows a loading frame first and inflates the real layout through AsyncLayoutInflater. The result
 * is swapped in only while the page is user-visible.
 */
public abstract class AsyncFragment extends BaseFragment implements AdsVisibilityListener, AsyncLayoutInflater.OnInflateFinishedListener {

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncLayoutInflater frameLoader;
    private Bundle savedState;

    protected boolean contentLoaded = false;
    protected boolean userVisible = false;

    // previous visibility state, kept while a visibility update is pending
    protected boolean pendingVisible = false;

    private Runnable pendingUpdate = null;
    private Runnable pendingAttach = null;
    protected ViewGroup container = null;
    protected ProgressBar progressBar = null;

    protected abstract int getLayoutRes();

    protected abstract void onContentCreated(View view, Bundle savedState);

    /**
     * The null check on pendingAttach makes the attach run at most once. When there is no
     * container, the inflated view is dropped.
     */
    private void attachLoadedView(final View view) {
        if (pendingAttach == null) return;
        pendingAttach = null;
        if (container == null) return;
        container.removeAllViews();
        container.addView(view);
        contentLoaded = true;

        onContentCreated(view, savedState);
        onContentReady(getView());
    }

    private void runDeferredVisibility(boolean isVisible) {
        pendingUpdate = null;
        flushPendingAttach(isVisible);
    }

    /**
     * Runs the attach now and removes any posted copy of it. pendingAttach is cleared inside the
     * run, so it cannot attach twice.
     */
    protected void flushPendingAttach(boolean isVisible) {
        if (userVisible && pendingAttach != null) {
            // the user is looking at this view,
            // so attach the inflated content immediately
            mainHandler.removeCallbacks(pendingAttach);
            pendingAttach.run();
        }
    }

    /**
     * Scrolls only when the adapter has items.
     */
    protected void scrollToTopIfNeeded(RecyclerView recyclerView, SectionedListAdapter adapter) {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    protected void onContentReady(View view) {
        contentLoaded = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (userVisible) {
            // content is ready
            // no need to update visibility now
            pendingVisible = false;
            flushPendingAttach(true);
        }
    }

    protected GridLayoutManager createGridLayoutManager(SectionedListAdapter adapter, int spanCount) {
        GridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header at position 0 fills the whole row. With spanCount 3 the header takes 3
                // spans and every other item takes 1.
                if (position == 0 && adapter != null && adapter.hasHeader()) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        return gridLayoutManager;
    }

    protected View createLoadingView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.async_loading_frame, parent, false);
    }

    /**
     * Sets whether the fragment is visible to the user.
     *
     * @param isVisibleToUser if true the page is visible to the user.
     */
    public final void setUserVisible(boolean isVisibleToUser) {
        // Before the view exists, only the flag is stored. No tracking runs and nothing is posted.
        if (getView() == null) {
            // view not created
            // just set visible state
            userVisible = isVisibleToUser;

            return;
        }

        // pendingVisible keeps the value from before the first call in a burst of updates.
        if (pendingUpdate == null) {
            // no pending update
            // keep current visibility state
            pendingVisible = userVisible;
        }

        userVisible = isVisibleToUser;
        if (pendingUpdate != null) {
            // already called #setUserVisible before
            // just remove last update and replace with new
            mainHandler.removeCallbacks(pendingUpdate);
        }

        setScreenVisible(userVisible);

        // Only the latest posted update survives, and it carries the most recent argument.
        pendingUpdate = () -> runDeferredVisibility(isVisibleToUser);
        mainHandler.post(pendingUpdate);
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void onScreenShown() {
        setScreenVisible(true);
    }

    @Override
    public void onInflateFinished(View view, int resource, ViewGroup parent) {
        // Ignored once the view is gone. When the page is not visible, the attach waits for
        // setUserVisible or onResume.
        if (getView() == null) return;
        pendingAttach = () -> attachLoadedView(view);
        if (userVisible) {
            pendingAttach.run();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View parent = createLoadingView(inflater, container);
        if (pendingAttach != null) {
            mainHandler.removeCallbacks(pendingAttach);
            pendingAttach = null;
        }
        frameLoader = new AsyncLayoutInflater(getContext());
        frameLoader.inflate(getLayoutRes(), container, this);
        savedState = savedInstanceState;
        this.container = (ViewGroup) parent;
        // A restored fragment whose layout was already inflated is treated as visible right away.
        if (savedInstanceState != null && savedInstanceState.getBoolean("SAVED_PARAM_HAS_INFLATED")) {
            setUserVisible(true);
        }
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible && pendingAttach != null) {
            // post the pending attach again now that the fragment is resumed
            mainHandler.post(pendingAttach);
        }
    }
}
