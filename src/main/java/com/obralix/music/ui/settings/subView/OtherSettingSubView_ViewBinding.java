/*
 * Connects an OtherSettingSubView to its inflated layout. The constructor finds four rows and
 * stores them in the target's fields: three as ItemSettingView and the MIUI permission row as a
 * plain ViewGroup. Clicks on all four go to onClickedView. unbind nulls those fields and removes
 * the click listeners. The constructor runs from ButterKnife.bind in the subview's onCreate, and
 * unbind from its onDetachedFromWindow. A second unbind throws.
 */
package com.obralix.music.ui.settings.subView;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.settings.ItemSettingView;

public class OtherSettingSubView_ViewBinding implements Unbinder {
    private OtherSettingSubView target;

    private View viewOwnLock;
    private View viewClearNotification;
    private View viewTrackLimit;
    private View viewXiaomiPerm;

    public OtherSettingSubView_ViewBinding(OtherSettingSubView target, View source) {
        this.target = target;

        View view;
        // Each lookup throws IllegalStateException with this description if the id is not in
        // source. castView throws the same way if the view has the wrong type.
        view = Utils.findRequiredView(source, R.id.rl_lock_screen, "field 'itemOwnLock' and method 'onClickedView'");
        target.itemOwnLock = Utils.castView(view, R.id.rl_lock_screen, "field 'itemOwnLock'", ItemSettingView.class);
        viewOwnLock = view;
        // Debounced listener: a tap arriving before the posted re-enable runs is dropped, so
        // onClickedView sees it once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_clear_notification_when_quit, "field 'itemClearNotification' and method 'onClickedView'");
        target.itemClearNotification = Utils.castView(view, R.id.rl_clear_notification_when_quit, "field 'itemClearNotification'", ItemSettingView.class);
        viewClearNotification = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_track_limit, "field 'itemTrackLimit' and method 'onClickedView'");
        target.itemTrackLimit = Utils.castView(view, R.id.rl_track_limit, "field 'itemTrackLimit'", ItemSettingView.class);
        viewTrackLimit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_xiaomi_perms, "field 'rlXiaomiPerm' and method 'onClickedView'");
        // Cast only to ViewGroup, because the subview uses this row only for visibility changes
        // and clicks.
        target.rlXiaomiPerm = Utils.castView(view, R.id.rl_xiaomi_perms, "field 'rlXiaomiPerm'", ViewGroup.class);
        viewXiaomiPerm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
    }

    @Override
    public void unbind() {
        OtherSettingSubView target = this.target;
        // Taking and clearing target first makes any later unbind throw here, before it touches
        // the nulled view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemOwnLock = null;
        target.itemClearNotification = null;
        target.itemTrackLimit = null;
        target.rlXiaomiPerm = null;

        viewOwnLock.setOnClickListener(null);
        viewOwnLock = null;
        viewClearNotification.setOnClickListener(null);
        viewClearNotification = null;
        viewTrackLimit.setOnClickListener(null);
        viewTrackLimit = null;
        viewXiaomiPerm.setOnClickListener(null);
        viewXiaomiPerm = null;
    }
}
