/*
 * Wires the player screen's views and its close and more-button clicks into an ActivityPlayerNew
 * instance, on top of the base activity binding. The constructor runs the superclass binding
 * first. It then looks up each view by id in the source view, casts it to the field's type and
 * assigns it straight into the activity's fields. The two clickable views are also kept here so
 * their listeners can be detached later. unbind() reverses this: it nulls every field it set,
 * detaches both listeners, lets the superclass unbind, and may run only once per binding.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

/**
 * Binds ActivityPlayerNew's views and click handlers to the given layout, and releases them in
 * unbind().
 */
public class ActivityPlayerNew_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Non-null from construction until unbind(), which uses the null check to reject a second
     * call.
     */
    private ActivityPlayerNew target;

    public ActivityPlayerNew_ViewBinding(ActivityPlayerNew target, View source) {
        super(target, source);

        this.target = target;

        // Each required lookup throws if the id is absent from source or the view is not of the
        // requested class; the string only names the field in that error message.
        target.layoutToolbar = Utils.findRequiredViewAsType(source, R.id.layout_toolbar, "field 'layoutToolbar'", ViewGroup.class);
        target.tabQueue = Utils.findRequiredViewAsType(source, R.id.tab_queue, "field 'tabQueue'", TextView.class);
        target.tabSong = Utils.findRequiredViewAsType(source, R.id.tab_song, "field 'tabSong'", TextView.class);
        target.tabLyrics = Utils.findRequiredViewAsType(source, R.id.tab_lyrics, "field 'tabLyrics'", TextView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", ViewGroup.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onButtonCloseClicked'");
        target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", AppCompatImageView.class);
        // Kept apart from target.btnClose because unbind() nulls the activity field before it
        // detaches the listener.
        closeButton = view;
        // The debouncing listener drops clicks that arrive before its re-enable step has run, so a
        // quick double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonCloseClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onButtonMoreClicked'");
        target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", AppCompatImageView.class);
        moreButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Unlike the close handler, this one passes the clicked view on to the activity.
                target.onButtonMoreClicked(v);
            }
        });
        target.pagerPlayer = Utils.findRequiredViewAsType(source, R.id.pager_player, "field 'pagerPlayer'", ViewPager.class);
        // These two ids come from other packages' R classes, so the inflated layout must contain
        // views carrying exactly those ids.
        target.mainContainer = Utils.findRequiredViewAsType(source, com.utility.R.id.container, "field 'mainContainer'", ViewGroup.class);
        target.ivBg = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.iv_main_bg, "field 'ivBg'", ImageView.class);
        target.nativeAdsContainer = Utils.findRequiredViewAsType(source, R.id.native_ads_container, "field 'nativeAdsContainer'", ViewGroup.class);
        target.mLoading = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mLoading'", ProgressBar.class);
        target.ivCheckLyric = Utils.findRequiredViewAsType(source, R.id.iv_check_lyric, "field 'ivCheckLyric'", ImageView.class);

        // The same three tab views bound above are gathered again in queue, song, lyrics order;
        // findRequiredView throws rather than returning null, so the filtered list holds all
        // three.
        target.tabs = Utils.listFilteringNull(
                Utils.findRequiredView(source, R.id.tab_queue, "field 'tabs'"),
                Utils.findRequiredView(source, R.id.tab_song, "field 'tabs'"),
                Utils.findRequiredView(source, R.id.tab_lyrics, "field 'tabs'")
        );
    }

    @Override
    public void unbind() {
        ActivityPlayerNew target = this.target;
        // Clearing target first makes any later unbind() call fail here instead of touching the
        // activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutToolbar = null;
        target.tabQueue = null;
        target.tabSong = null;
        target.tabLyrics = null;
        target.tabLayout = null;
        target.btnClose = null;
        target.btnMore = null;
        target.pagerPlayer = null;
        target.mainContainer = null;
        target.ivBg = null;
        target.nativeAdsContainer = null;
        target.mLoading = null;
        target.ivCheckLyric = null;
        target.tabs = null;

        // Listeners are removed through the saved views, since the activity's button fields are
        // already null at this point.
        closeButton.setOnClickListener(null);
        closeButton = null;
        moreButton.setOnClickListener(null);
        moreButton = null;

        super.unbind();
    }

    private View closeButton;
    private View moreButton;
}
