/*
 * Builds a vertical, centered empty-state layout in code, stacking a message text, a container for
 * a caller's view and an ad container in that order. Message text, color and hidden flag come from
 * styled attributes, falling back to a default string, black and visible. showAd fills the ad
 * container only when AdsUtils allows ads; otherwise clearAd empties and hides it, and detaching
 * from the window also drops the ad views. Width is set to match parent on attach, and width and
 * height are set once after the constructor's posted task runs.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.utils.AdsUtils;
import com.utility.DebugLog;

import app.config.StyleableAttrs;

public class EmptyAdView extends LinearLayout {
    private TextView messageView;
    private FrameLayout adContainer;

    /**
     * Read from attribute index 2; when true the message starts hidden, though showMessage can
     * still reveal it.
     */
    private boolean messageHidden = false;
    /**
     * Makes the posted fixLayoutSize take effect at most once per instance.
     */
    private boolean layoutFixed = false;

    private FrameLayout customContainer;

    public EmptyAdView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public EmptyAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With a null context no child views are created, which is why most public methods check
        // their fields for null.
        if (context == null) return;

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // Indices 0, 1 and 2 of this attribute set are read below as message text, text color and
        // hidden flag.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.attrIds068);

        //create child views
        messageView = new TextView(getContext());
        adContainer = new FrameLayout(getContext());
        customContainer = new FrameLayout(getContext());

        //create params
        int paddingEgde = ConvertUtils.dp2px( 8f);

        // Horizontal padding is 16dp, top 8dp and bottom only 2dp, so the message sits close to
        // the custom container, which has its own 8dp top margin.
        messageView.setPadding(paddingEgde * 2, paddingEgde, paddingEgde * 2, ConvertUtils.dp2px( 2f));
        messageView.setGravity(Gravity.CENTER);
        LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(messageParams);

        LayoutParams adParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        adContainer.setLayoutParams(adParams);

        LayoutParams customViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        customViewParams.topMargin = paddingEgde;
        customViewParams.bottomMargin = paddingEgde;
        customContainer.setLayoutParams(customViewParams);

        //add child view
        addView(messageView);
        addView(customContainer);
        addView(adContainer);
        // The ad container stays gone until showAd makes it visible.
        adContainer.setVisibility(View.GONE);

        if (typedArray != null) {
            CharSequence text = null;
            CharSequence charSequence = typedArray.getText(0);

            // A missing or empty attribute falls back to the default empty-data string.
            if (TextUtils.isEmpty(charSequence)) {
                text = context.getString(R.string.msg_empty_data);
            } else {
                text = charSequence;
            }

            messageView.setText(text);
            messageView.setTextColor(typedArray.getColor(1, Color.BLACK));
            messageHidden = typedArray.getBoolean(2, false);
            typedArray.recycle();
        }

        if (messageHidden) messageView.setVisibility(GONE);

        // Posted to the message queue, so it runs after the constructor returns and can read the
        // layout params the parent assigned; any exception there is logged.
        post(this::fixLayoutSize);
    }

    private void fixLayoutSize() {
        try {
            if (layoutFixed) return;

            layoutFixed = true;
            ViewGroup.LayoutParams layoutParam = getLayoutParams();
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParam);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void clearAd() {
        if (adContainer != null) {
            // The ads module is told to release the container before its child views are removed.
            AdsModule.getInstance().removeEmptyAds(adContainer);
            adContainer.removeAllViews();
            adContainer.setVisibility(GONE);
        }
    }

    public void hideMessage() {
        if (messageView != null) messageView.setVisibility(GONE);
    }

    public void showAd() {
        // When ads are not allowed, any ad shown earlier is cleared rather than left visible.
        if (adContainer != null && AdsUtils.shouldShowAds(getContext())) {
            adContainer.setVisibility(VISIBLE);
            AdsModule.getInstance().showEmptyAds(adContainer);
        } else {
            clearAd();
        }
    }

    public void showMessage() {
        if (messageView != null) messageView.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the width is reset here; height is set by fixLayoutSize.
        ViewGroup.LayoutParams layoutParam = getLayoutParams();

        if (layoutParam != null) {
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(layoutParam);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The container is left empty after this, so an ad appears again only when showAd runs.
        if (adContainer != null) adContainer.removeAllViews();
    }

    public void setCustomView(View view) {
        // Only one custom view is kept; a new one replaces the previous one.
        customContainer.removeAllViews();
        customContainer.addView(view);
    }

    public void setMessage(int strRes) {
        // A resource id of zero or below is ignored and the current text stays.
        if (messageView != null && strRes > 0) messageView.setText(getContext().getString(strRes));
    }

    public void setMessage(String message) {
        if (messageView != null && message != null) messageView.setText(message);
    }

    public void setTextColor(int color) {
        if (messageView != null) messageView.setTextColor(color);
    }
}
