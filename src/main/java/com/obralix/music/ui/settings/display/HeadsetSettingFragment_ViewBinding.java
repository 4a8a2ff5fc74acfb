/*
 * Connects HeadsetSettingFragment to its layout. The constructor finds and casts each required
 * view into the fragment's fields and routes clicks on the Bluetooth and headphone rows to
 * onClickedView. unbind clears those fields and listeners, so the fragment keeps no view
 * references once its view is destroyed.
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

public class HeadsetSettingFragment_ViewBinding extends BaseFragment_ViewBinding {
    private HeadsetSettingFragment target;

    /**
     * Held only so unbind can detach their click listeners.
     */
    private View viaBluetoothView;
    private View headphoneView;

    public HeadsetSettingFragment_ViewBinding(final HeadsetSettingFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // A missing id or a wrong view type throws at bind time, with the field name in the
        // message.
        target.swViaBluetooth = Utils.findRequiredViewAsType(source, R.id.sw_via_bluetooth, "field 'swViaBluetooth'", SwitchCompat.class);
        target.swHeadphone = Utils.findRequiredViewAsType(source, R.id.sw_headphone, "field 'swHeadphone'", SwitchCompat.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
        target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);

        view = Utils.findRequiredView(source, R.id.rl_via_bluetooth, "method 'onClickedView'");
        viaBluetoothView = view;
        // Debounced: extra taps that arrive before the first click is handled are dropped, so one
        // quick burst triggers a single onClickedView.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_headphone, "method 'onClickedView'");
        headphoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });

    }


    @Override
    public void unbind() {
        HeadsetSettingFragment target = this.target;
        // Guards against a second unbind, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swViaBluetooth = null;
        target.swHeadphone = null;
        target.toolbar = null;
        target.frAdTopContainer = null;
        target.frBottomNativeAd = null;
        viaBluetoothView.setOnClickListener(null);
        viaBluetoothView = null;
        headphoneView.setOnClickListener(null);
        headphoneView = null;

        super.unbind();
    }
}
