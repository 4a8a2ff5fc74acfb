/*
 * Connects a HeadsetSettingSubView to its inflated layout. The constructor looks up the Bluetooth
 * and headphone rows, stores them in the target's fields, and sends clicks on both rows to the
 * target's onClickedView. unbind undoes this. The row views are also kept here, so unbind can
 * still remove their listeners after the target's fields are nulled. The constructor must run
 * before unbind, and unbind may run only once; a second call throws.
 */
package com.obralix.music.ui.settings.subView;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.settings.ItemSettingView;

public class HeadsetSettingSubView_ViewBinding implements Unbinder {
    private HeadsetSettingSubView target;

    private View viewViaBluetooth;
    private View viewHeadphone;

    public HeadsetSettingSubView_ViewBinding(HeadsetSettingSubView target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException, quoting this description, if the id is
        // not in source. castView throws in the same way if the row is not an ItemSettingView.
        view = Utils.findRequiredView(source, R.id.rl_via_bluetooth, "field 'itemViaBluetooth' and method 'onClickedView'");
        target.itemViaBluetooth = Utils.castView(view, R.id.rl_via_bluetooth, "field 'itemViaBluetooth'", ItemSettingView.class);
        viewViaBluetooth = view;
        // The listener is debounced. A further tap that arrives before the posted re-enable runs
        // is dropped, so a fast double tap reaches onClickedView only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_headphone, "field 'itemHeadphone' and method 'onClickedView'");
        target.itemHeadphone = Utils.castView(view, R.id.rl_headphone, "field 'itemHeadphone'", ItemSettingView.class);
        viewHeadphone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
    }

    @Override
    public void unbind() {
        HeadsetSettingSubView target = this.target;
        // Taking and clearing target first makes a repeated unbind throw here, before it touches
        // view fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemViaBluetooth = null;
        target.itemHeadphone = null;

        viewViaBluetooth.setOnClickListener(null);
        viewViaBluetooth = null;
        viewHeadphone.setOnClickListener(null);
        viewHeadphone = null;
    }
}
