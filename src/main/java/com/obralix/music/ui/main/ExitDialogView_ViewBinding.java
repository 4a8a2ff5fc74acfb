/*
 * ButterKnife binding for ExitDialogView, created when onCreate calls ButterKnife.bind. It finds
 * the ad container, the thank-you image and the checkbox in the inflated layout, and throws if one
 * is missing. Checkbox changes are routed to onCheckedChanged, and unbind reverses the setup.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ExitDialogView_ViewBinding implements Unbinder {
    private ExitDialogView target;

    private View viewCbNeverShowAgain;

    @UiThread
    public ExitDialogView_ViewBinding(ExitDialogView target, View source) {
        this.target = target;

        // The quoted description appears in the exception raised when the view is missing or has
        // the wrong type.
        target.llAdsContainerExit = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_ads_container_exit,
                "field 'llAdsContainerExit'", ViewGroup.class);
        target.ivThankYou = butterknife.internal.Utils.findRequiredView(source, R.id.iv_thank_you,
                "field 'ivThankYou'");
        View view;
        view = butterknife.internal.Utils.findRequiredView(source, R.id.cb_never_show_again,
                "method 'onCheckedChanged'");
        viewCbNeverShowAgain = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(isChecked);
            }
        });
    }

    /**
     * target is nulled first, so a repeated unbind throws "Bindings already cleared.". Clearing
     * the listener stops the checkbox from calling into the view.
     */
    @Override
    @CallSuper
    public void unbind() {
        ExitDialogView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llAdsContainerExit = null;
        target.ivThankYou = null;

        ((CompoundButton) viewCbNeverShowAgain).setOnCheckedChangeListener(null);
        viewCbNeverShowAgain = null;

    }
}
