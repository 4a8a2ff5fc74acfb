/*
 * ButterKnife binding for DialogExitFragment_New. The constructor finds the ad container, the
 * thank-you image and the never-show-again checkbox in the inflated dialog view, and fails if any
 * of them is missing. It also forwards checkbox changes to the fragment's onCheckedChanged, and
 * unbind undoes all of this once.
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

public class DialogExitFragment_New_ViewBinding implements Unbinder {
    private DialogExitFragment_New target;

    private View viewCbNeverShowAgain;

    @UiThread
    public DialogExitFragment_New_ViewBinding(DialogExitFragment_New target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not a ViewGroup, and
        // the quoted text names the field in that error.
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
     * target is nulled first, so a second call throws. Removing the checkbox listener stops it
     * from calling back into the fragment after the fields are cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        DialogExitFragment_New target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llAdsContainerExit = null;
        target.ivThankYou = null;

        ((CompoundButton) viewCbNeverShowAgain).setOnCheckedChangeListener(null);
        viewCbNeverShowAgain = null;

    }
}
