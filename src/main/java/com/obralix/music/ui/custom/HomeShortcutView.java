/*
 * Presents a card offering to add an all-songs shortcut, built on BaseLifeCycleView's
 * onCreate/onDestroy callbacks. The layout is inflated and bound only in onCreate, so layoutRoot
 * stays unset until then, and setMargins reads its layout params. Both buttons run the caller's
 * dismiss action and log analytics events that carry the screen and popup names set by the caller;
 * the add button also asks ShortcutHelper to add the shortcut. onDestroy unbinds the views and
 * drops the dismiss action.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.AllSong;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import analytics.FirebaseEvents;

import app.ui.lifecycle.BaseLifeCycleView;

import tabs.LocaleHelper;

/**
 * Usage:
 * <pre>
 * HomeShortcutView shortcutView  = HomeShortcutView.create(activity);
 * shortcutView
 * .setMargin(16)
 * .setDismissAction(() -> shortcutView.setVisibility(View.GONE));
 * </pre>
 */
public class HomeShortcutView extends BaseLifeCycleView {
    @BindView(R.id.layoutRoot)
    ViewGroup layoutRoot;

    private Unbinder unbinder;
    private Runnable dismissAction;
    private String screenName, popupName;

    public HomeShortcutView(Context context) {
        super(context);
    }

    private void bindViews() {
        // The locale is applied before inflation so it can affect the strings the layout loads.
        LocaleHelper.applyLocale(getContext());
        // attachToRoot is true, so the layout becomes a child of this view and ButterKnife binds
        // against it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_home_shortcut, this, true);
        unbinder = ButterKnife.bind(this, view);
    }

    public static HomeShortcutView create(Context context) {
        return new HomeShortcutView(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
        // Drops the caller's reference so the dismiss lambda is not held by the destroyed view.
        dismissAction = null;
    }

    @OnClick(R.id.btnAddWidget)
    public void onButtonAddWidgetClicked() {
        // Dismiss runs before the shortcut request, so the card closes even if adding the shortcut
        // fails.
        if (dismissAction != null) {
            dismissAction.run();
        }
        FirebaseEvents.logExtraEvent("shortcut_func", "dialog_add_all_songs");

        try {
            AllSong allSong = new AllSong(getContext().getString(R.string.all_songs));
            ShortcutHelper.getInstance().addShortcut(getContext(), allSong);
        }catch (Exception e){
            DebugLog.loge(e.getMessage());
        }
        FirebaseEvents.logPopupEvent(screenName, "add_shortcut", popupName);
    }

    @Override
    public void onCreate() {
        bindViews();
    }

    @OnClick(R.id.btnRemove)
    public void onRemove() {
        FirebaseEvents.logExtraEvent("shortcut_func", "dialog_close");
        if (dismissAction != null) {
            dismissAction.run();
        }
        FirebaseEvents.logPopupEvent(screenName, "close", popupName);
    }

    public HomeShortcutView setMargin(int margin) {
        return setMargins(margin, margin);
    }

    public HomeShortcutView setMargins(int dpx, int dpy) {
        // Horizontal and vertical values are converted by MusicUtils, then applied as left/right
        // and top/bottom margins; layoutRoot's params must be FrameLayout params for the cast.
        int px = MusicUtils.getDimensionPixelSizeOf(getContext(), dpx);
        int py = MusicUtils.getDimensionPixelSizeOf(getContext(), dpy);
        ((FrameLayout.LayoutParams) layoutRoot.getLayoutParams()).setMargins(px, py, px, py);
        return this;
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        super.setBackgroundColor(bgColor);
        // Before binding, layoutRoot is null and only this view gets the color.
        if (layoutRoot != null) {
            layoutRoot.setBackgroundColor(bgColor);
        }
    }

    public HomeShortcutView setDismissAction(Runnable dismissAction) {
        this.dismissAction = dismissAction;
        return this;
    }

    public void setPopupName(String popupName) {
        this.popupName = popupName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
