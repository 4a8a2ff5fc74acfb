/*
 * Connects the upgrade fragment's layout to its fields and click handler. The constructor looks up
 * each required view by id, assigns the two containers and the upgrade button to the fragment, and
 * routes clicks on the four clickable views to onClickedView. unbind undoes this once, nulling the
 * fragment fields and removing the click listeners, then releases the base bindings; a second call
 * throws.
 */
package com.obralix.music.ui.upgrade;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class UpgradePremiumFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Set by the constructor and cleared by unbind; null marks the bindings as already released.
     */
    private UpgradePremiumFragment target;

    /**
     * The clickable views are kept only so unbind can remove their listeners.
     */
    private View btnUpgradeNowView;
    private View btnOneTimePaymentView;
    private View btnOkView;
    private View flCloseView;

    @UiThread
    public UpgradePremiumFragment_ViewBinding(final UpgradePremiumFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view has another type, so
        // the layout must contain every bound id.
        target.containerUpgrade = Utils.findRequiredViewAsType(source, R.id.container_upgrade, "field 'containerUpgrade'", ViewGroup.class);
        target.containerPremium = Utils.findRequiredViewAsType(source, R.id.container_premium, "field 'containerPremium'", ViewGroup.class);
        // The upgrade button is both a field and a click source, so it is found once and then
        // cast.
        view = Utils.findRequiredView(source, R.id.btn_upgrade_now, "field 'btnUpgradeNow' and method 'onClickedView'");
        target.btnUpgradeNow = Utils.castView(view, R.id.btn_upgrade_now, "field 'btnUpgradeNow'", AppCompatButton.class);
        btnUpgradeNowView = view;
        // DebouncingOnClickListener drops further clicks until it re-enables on a later
        // main-thread pass, so a quick double tap reaches onClickedView once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_one_time_payment, "method 'onClickedView'");
        btnOneTimePaymentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickedView'");
        btnOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_close, "method 'onClickedView'");
        flCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickedView(p0);
            }
        });
    }

    @Override
    public void unbind() {
        UpgradePremiumFragment target = this.target;
        // A second unbind throws instead of repeating the cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.containerUpgrade = null;
        target.containerPremium = null;
        target.btnUpgradeNow = null;

        btnUpgradeNowView.setOnClickListener(null);
        btnUpgradeNowView = null;
        btnOneTimePaymentView.setOnClickListener(null);
        btnOneTimePaymentView = null;
        btnOkView.setOnClickListener(null);
        btnOkView = null;
        flCloseView.setOnClickListener(null);
        flCloseView = null;

        // Base bindings are released last, after this class's own.
        super.unbind();
    }
}
