/*
 * Connects DisplaySettingFragment to its inflated layout. The constructor looks up each required
 * view, casts it and stores it in the fragment's fields, then routes clicks on the four setting
 * rows to onClickedView. unbind reverses this: it nulls the fragment's fields and detaches the row
 * listeners, so the fragment holds no view references after its view is gone.
 */
package com.obralix.music.ui.settings.display;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class DisplaySettingFragment_ViewBinding extends BaseFragment_ViewBinding {
    private DisplaySettingFragment target;

    /**
     * Row views are kept only so unbind can remove their click listeners.
     */
    private View hideDividerView;
    private View rememberPositionView;
    private View openPlayerView;
    private View sortTabView;

    public DisplaySettingFragment_ViewBinding(final DisplaySettingFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has another type, and the field name
        // appears in the message.
        target.swHideDivLine = Utils.findRequiredViewAsType(source, R.id.sw_hide_divider, "field 'swHideDivLine'", SwitchCompat.class);
        target.swOpenPlayer = Utils.findRequiredViewAsType(source, R.id.sw_open_player, "field 'swOpenPlayer'", SwitchCompat.class);
        target.swRememberTab = Utils.findRequiredViewAsType(source, R.id.sw_remember_position, "field 'swRememberTab'", SwitchCompat.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
        target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);

        view = Utils.findRequiredView(source, R.id.rl_sort_tab, "method 'onClickedView'");
        sortTabView = view;
        // The debouncing listener drops extra taps that arrive before the first one is handled, so
        // a quick burst on a row toggles its switch only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_hide_divider, "method 'onClickedView'");
        hideDividerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_open_player, "method 'onClickedView'");
        openPlayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_remember_position, "method 'onClickedView'");
        rememberPositionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });

    }


    @Override
    public void unbind() {
        DisplaySettingFragment target = this.target;
        // A second call throws because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swHideDivLine = null;
        target.swOpenPlayer = null;
        target.swRememberTab = null;
        target.toolbar = null;
        target.frAdTopContainer = null;
        target.frBottomNativeAd = null;
        sortTabView.setOnClickListener(null);
        sortTabView = null;
        hideDividerView.setOnClickListener(null);
        hideDividerView = null;
        openPlayerView.setOnClickListener(null);
        openPlayerView = null;
        rememberPositionView.setOnClickListener(null);
        rememberPositionView = null;

        // The base binding is released last, after this class's own fields and listeners.
        super.unbind();
    }
}
