/*
 * A FrameLayout whose button row is inflated on a background thread by AsyncLayoutInflater and
 * then added as its child in onInflateFinished. That callback caches the buttons and applies the
 * click listener, the saved auto-play state and any icon changes queued while contentReady was
 * false. Until then, most setters do nothing because their cached views are still null. It also
 * shows a guide popup anchored to the auto-play checkbox and reports its showing and dismissal
 * through PopupGuideCallback. While attached, the view observes the nearest lifecycle so it can
 * dismiss the popup on stop and on detach.
 */
package com.obralix.music.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.utils.ViewExtensionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Button row whose layout is inflated asynchronously by inflateControls, so button setters must cope
 * with the content not existing yet.
 */
public class SubviewVideoExButtons extends FrameLayout implements AsyncLayoutInflater.OnInflateFinishedListener, PopupWindow.OnDismissListener, DefaultLifecycleObserver {
    /**
     * Set by the three-argument constructor; the methods below call getContext() instead.
     */
    private Context context;
    /**
     * Kept across removeControls, so a later inflation applies it again in onInflateFinished.
     */
    View.OnClickListener childClickListener;
    /**
     * Filled by setIcon before the content is ready, then posted once inflation completes.
     */
    final List<Runnable> pendingActions = new ArrayList<>();
    /**
     * True from onInflateFinished until removeControls; while it is false, setIcon queues its work
     * and removeControls returns early.
     */
    private boolean contentReady = false;
    /**
     * True between inflateControls and its callback, so isInflated counts a pending inflation as
     * done.
     */
    private boolean loading = false;
    /**
     * Root of the inflated row; null before inflation and after removeControls, which turns
     * setControlsVisible and the guide attempt in setPopupGuideCallback into no-ops.
     */
    private ViewGroup contentView;
    private PopupGuideCallback popupGuideCallback;

    // Cached view references — populated once the content is inflated
    private ImageView favoriteButton;
    private ImageView repeatButton;
    private ImageView moreControlsButton;
    private ViewGroup hiddenControls;
    private AppCompatCheckBox autoPlayCheckBox;
    private View speedButton;

    /**
     * onGuideShown runs just before display is posted; onGuideDismissed runs from onDismiss unless
     * the view is detaching.
     */
    public interface PopupGuideCallback {
        void onGuideShown();
        void onGuideDismissed();
    }

    /**
     * Latest guide window; non-null makes isPopupGuideShowing true. It is cleared by onDismiss,
     * onStop and detach.
     */
    private PopupWindow guidePopup = null;
    /**
     * Set just before the detach-time dismissal so onDismiss skips the callback; reset on attach.
     */
    private boolean detaching = false;

    public SubviewVideoExButtons(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    private void fadeView(View v, boolean show) {
        if (v == null) return;
        float alpha = show ? 1f : 0f;
        // Showing fades alpha to 1 over 250 ms; hiding sets alpha 0 with zero duration, so it
        // takes effect at once.
        long duration = show ? 250 : 0;
        v.clearAnimation();
        ViewCompat.animate(v).alpha(alpha).setDuration(duration).start();
    }

    public SubviewVideoExButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Depth-first walk: image buttons and the iv_floating view get the listener and are not
     * descended into; any other ViewGroup is recursed.
     */
    private void setChildOnClickListener(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if ((v instanceof AppCompatImageButton || v.getId() == R.id.iv_floating)
                    && childClickListener != null) {
                v.setOnClickListener(childClickListener);
            } else if (v instanceof ViewGroup) {
                setChildOnClickListener((ViewGroup) v);
            }
        }
    }

    @Override
    public void onInflateFinished(View view, int resid, ViewGroup parent) {
        // Order matters: the view is added and cached first, then the row is marked ready, queued
        // actions are posted, and only then is the guide tried, because the guide needs the cached
        // checkbox.
        loading = false;
        if (view instanceof ViewGroup) {
            addView(view);
            contentView = (ViewGroup) view;
            if (childClickListener != null) {
                setChildOnclickListener(childClickListener);
            }
            favoriteButton = findViewById(R.id.iv_favorite);
            repeatButton = findViewById(R.id.iv_change_repeat);
            moreControlsButton = findViewById(R.id.iv_more_controls);
            hiddenControls = findViewById(R.id.ll_hidden_controls);
            autoPlayCheckBox = findViewById(R.id.cb_floating);
            speedButton = findViewById(R.id.iv_speed);
        }
        // Reads the preference, so a setIsAutoVideoMiniPlayer call made before inflation still
        // shows here.
        if (autoPlayCheckBox != null) {
            autoPlayCheckBox.setChecked(PreferenceHelper.getAutoMiniPlayerEnabled(this.getContext()));
        }
        contentReady = true;
        // Flush any pending actions queued before view was ready
        for (Runnable action : pendingActions) post(action);
        pendingActions.clear();
        // If popupGuideCallback was set before contentView was ready, try showing guide now
        if (popupGuideCallback != null) {
            showPopupGuideIfNeeded();
        }
    }

    public void showPopupGuideIfNeeded() {
        Context context = getContext();
        // With no cached checkbox (not inflated yet) or the preference off, nothing is shown.
        if (context == null || autoPlayCheckBox == null) return;
        if (!PreferenceHelper.getShowGuideVideoFloating(context)) return;
        // Called before the popup is built, so it runs even if the view later detaches before the
        // popup appears.
        PreferenceHelper.hideGuideVideoFloating(context);
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_guide_video_floating, null, false);
        // Measured with no constraints, so the window takes the layout's natural size.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PopupWindow popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
        popupView.findViewById(R.id.iv_close_guide).setOnClickListener(v -> dismissGuide(popupWindow, v));
        popupView.findViewById(R.id.iv_floating_guide).setOnClickListener(v -> onGuideFloatingClicked(popupWindow, v));
        popupWindow.setOnDismissListener(this);
        if (popupGuideCallback != null) {
            popupGuideCallback.onGuideShown();
        }
        guidePopup = popupWindow;
        // guidePopup is set before this post, so isPopupGuideShowing is already true before the
        // window appears.
        autoPlayCheckBox.post(() -> showGuidePopupAnchored(popupWindow, popupView));
    }

    private static void dismissGuide(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    private void onGuideFloatingClicked(PopupWindow popupWindow, View v) {
        // Dismissing first reports onGuideDismissed; the click then reaches childClickListener if
        // one was applied.
        popupWindow.dismiss();
        View btnFloating = findViewById(R.id.iv_floating);
        btnFloating.performClick();
    }

    private void showGuidePopupAnchored(PopupWindow popupWindow, View popupView) {
        // Shown next to the auto-play checkbox, vertically centred on the buttons row
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.button_player_size);
        // Example: popup height 120 and button size 48 give yoff = -60 - 24 = -84, lifting the
        // popup above the checkbox's bottom edge; Gravity.END aligns it to the anchor's end edge.
        popupWindow.showAsDropDown(autoPlayCheckBox, 0, -popupView.getMeasuredHeight() / 2 - margin / 2, Gravity.END);
    }

    public void removeControls() {
        // No-op unless inflated; afterwards isInflated is false and setIcon queues again, so
        // inflateControls can be called again.
        if (!contentReady) return;
        contentReady = false;
        contentView = null;
        if (getChildCount() > 0) {
            removeAllViews();
        }
    }

    public void hidePopupGuide() {
        PopupWindow popup = guidePopup;
        if (popup != null) {
            // The dismissal triggers onDismiss, which reports it and clears guidePopup.
            popup.dismiss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detaching = false;
        // If no owner is found, none of the lifecycle callbacks run, including the dismissal in
        // onStop.
        LifecycleOwner lifecycleOwner = ViewExtensionsKt.findLifecycleOwner(this);
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LifecycleOwner lifecycleOwner = ViewExtensionsKt.findLifecycleOwner(this);
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
            // Dismiss the guide before detaching; onDismiss ignores this dismissal
            PopupWindow popup = guidePopup;
            if (popup != null) {
                // Stays true until the next attach, so any later dismissal also goes unreported.
                detaching = true;
                popup.dismiss();
                guidePopup = null;
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Dismiss any guide popup that is still showing
        PopupWindow popup = guidePopup;
        // Unless the view is detaching, onDismiss fires inside dismiss(), reports it and clears
        // the field first.
        if (popup != null) {
            popup.dismiss();
            guidePopup = null;
        }
    }

    @Override
    public void onDismiss() {
        // Ignore dismissal caused by detaching
        if (detaching) return;
        if (popupGuideCallback != null) {
            popupGuideCallback.onGuideDismissed();
        }
        guidePopup = null;
    }

    public void setExpanded(boolean expanded) {
        // No-op before inflation. Collapsing hides the row at once, while expanding fades it in.
        if (hiddenControls == null || moreControlsButton == null) return;
        if (expanded) {
            moreControlsButton.setImageResource(R.drawable.ic_arrow_prev);
            hiddenControls.setVisibility(VISIBLE);
            fadeView(hiddenControls, true);
        } else {
            moreControlsButton.setImageResource(R.drawable.ic_arrow_next);
            hiddenControls.setVisibility(GONE);
            fadeView(hiddenControls, false);
        }
    }

    /**
     * loading stays true until onInflateFinished runs; isInflated lets callers avoid a second load.
     */
    public void inflateControls(int resId) {
        // Set before the request, so a second call made before the callback is visible through
        // isInflated. With a null parent, the root's XML layout params are ignored and addView
        // gives it FrameLayout defaults.
        loading = true;
        new AsyncLayoutInflater(getContext()).inflate(resId, null, this);
    }

    public boolean isInflated() {
        // Example: right after inflateControls this returns true even though no views exist yet.
        return contentReady || loading;
    }

    public boolean isPopupGuideShowing() {
        return guidePopup != null;
    }

    public void setChildOnclickListener(View.OnClickListener event) {
        this.childClickListener = event;
        // Before inflation the listener is only stored; onInflateFinished applies it.
        if (contentView != null) {
            setChildOnClickListener(contentView);
        }
    }

    public void setIsAutoVideoMiniPlayer(boolean isAutoEnabled) {
        if (autoPlayCheckBox != null) {
            autoPlayCheckBox.setChecked(isAutoEnabled);
        }
        // Writes the preference even if the checkbox does not exist yet.
        PreferenceHelper.setAutoMiniPlayer(getContext(), isAutoEnabled);
    }

    public void setPopupGuideCallback(PopupGuideCallback callback) {
        this.popupGuideCallback = callback;
        // If content is already loaded, try showing guide now
        if (contentView != null) {
            showPopupGuideIfNeeded();
        }
    }

    public boolean isExpanded() {
        // False before inflation.
        return hiddenControls != null && hiddenControls.getVisibility() == View.VISIBLE;
    }

    public void setIcon(int id, int resId) {
        // Queued calls are posted in order, so for two early calls on the same button the later
        // icon wins.
        if (!contentReady) {
            // Queue action — will be flushed once the content is inflated
            pendingActions.add(() -> retryButtonImage(id, resId));
            return;
        }
        // Only iv_favorite and iv_change_repeat are handled; other ids are ignored.
        if (id == R.id.iv_favorite) {
            if (favoriteButton != null) {
                favoriteButton.setImageResource(resId);
            }
        } else if (id == R.id.iv_change_repeat) {
            if (repeatButton != null) {
                repeatButton.setImageResource(resId);
            }
        }
    }

    private void retryButtonImage(int id, int resId) {
        // Re-run once the content is inflated to pick up cached view refs
        setIcon(id, resId);
    }

    public void setControlsVisible(boolean visible) {
        if (contentView != null) {
            // GONE rather than INVISIBLE, so the hidden row takes no space.
            contentView.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
