/*
 * Connects a NotificationSettingSubView to its inflated layout. The constructor finds the
 * new-media and recommended-music rows, assigns them to the target's fields, and forwards clicks
 * on both to onClickedView; unbind clears the fields and the listeners. The subview calls this
 * through ButterKnife.bind in onInflateFinished and calls unbind on detach, where the exception
 * from a second unbind is caught and logged.
 */
package com.obralix.music.ui.settings.subView;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.settings.ItemSettingView;

public class NotificationSettingSubView_ViewBinding implements Unbinder {
    private NotificationSettingSubView target;

    private View viewNewMediaNotification;
    private View viewRecommendNotification;

    public NotificationSettingSubView_ViewBinding(NotificationSettingSubView target, View source) {
        this.target = target;

        View view;
        // A missing id, or a row that is not an ItemSettingView, throws IllegalStateException
        // carrying this description.
        view = Utils.findRequiredView(source, R.id.rl_new_media_notification, "field 'itemNewMediaNotification' and method 'onClickedView'");
        target.itemNewMediaNotification = Utils.castView(view, R.id.rl_new_media_notification, "field 'itemNewMediaNotification'", ItemSettingView.class);
        viewNewMediaNotification = view;
        // Debounced: a tap arriving before the posted re-enable runs is dropped, so a double tap
        // reaches onClickedView once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_recommend_notification, "field 'itemRecommendNotification' and method 'onClickedView'");
        target.itemRecommendNotification = Utils.castView(view, R.id.rl_recommend_notification, "field 'itemRecommendNotification'", ItemSettingView.class);
        viewRecommendNotification = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickedView(v);
            }
        });
    }

    @Override
    public void unbind() {
        NotificationSettingSubView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.itemNewMediaNotification = null;
        target.itemRecommendNotification = null;

        // These references outlive the target's nulled fields, so the listeners can still be
        // removed here.
        viewNewMediaNotification.setOnClickListener(null);
        viewNewMediaNotification = null;
        viewRecommendNotification.setOnClickListener(null);
        viewRecommendNotification = null;
    }
}
