/*
 * Shows an exit confirmation as a full-width dialog pinned to the bottom of the screen. The dialog
 * holds the exit ad, a thank-you image and a never-show-again checkbox. onCreateDialog inflates
 * the layout, binds it through ButterKnife, wires the Yes and No buttons and calls
 * updateAdsVisibility, after which adsCallback switches the image and the ad container as ad
 * events arrive. onDismiss empties the ad container, and onDestroyView restores the main activity,
 * detaches the ad listener and then releases the bindings.
 */
package com.obralix.music.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.ads.wrapper.AdListenerAdapter;
import com.obralix.music.firebase.events.screen_event.audio.MainClickEvent;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.AdsUtils;
import com.utility.SharedPreference;

import analytics.FirebaseEvents;

public class DialogExitFragment_New extends DialogFragment {
    private Unbinder unbinder;
    @BindView(R.id.ll_ads_container_exit)
    ViewGroup llAdsContainerExit;
    @BindView(R.id.iv_thank_you)
    View ivThankYou;

    /*Ads*/
    final AdListenerAdapter adsCallback = new AdListenerAdapter() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (ivThankYou != null) {
                ivThankYou.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            if (ivThankYou != null) {
                ivThankYou.setVisibility(View.VISIBLE);
                llAdsContainerExit.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (ivThankYou != null) {
                ivThankYou.setVisibility(View.INVISIBLE);
                llAdsContainerExit.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (ivThankYou != null) {
                ivThankYou.setVisibility(View.INVISIBLE);
                llAdsContainerExit.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Example: ads allowed and the exit ad loaded or still loading gives an INVISIBLE image, which
     * keeps its space. Ads allowed with nothing loaded or loading, or ads not allowed, gives a
     * VISIBLE image. ivThankYou is used without a null check, so this must run after binding.
     */
    private void updateAdsVisibility() {
        if (AdsUtils.shouldShowAds(getContext())) {
            //Ads
            AdsModule.getInstance().showExitAd(llAdsContainerExit, adsCallback);
            if (AdsModule.getInstance().isExitAdLoaded() || AdsModule.getInstance().isExitAdLoading()) {
                ivThankYou.setVisibility(View.INVISIBLE);
            } else {
                ivThankYou.setVisibility(View.VISIBLE);
            }

        } else {
            ivThankYou.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No logs its event and only closes the dialog, so the app keeps running.
     */
    private void onExitNoClick(View view) {
        FirebaseEvents.logClickEvent(MainClickEvent.POPUP_EXIT_NO);
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    /**
     * The click is logged before exitApp asks the host to stop playback and exit.
     */
    private void onExitYesClick(View view) {
        FirebaseEvents.logClickEvent(MainClickEvent.POPUP_EXIT_YES);
        exitApp();
        if (getDialog() != null) {
            getDialog().dismiss();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit_app_new, null);
        // Binding must come first because ButterKnife fills ivThankYou and llAdsContainerExit,
        // which are used right below.
        unbinder = ButterKnife.bind(this, contentView);

        // The image starts shown, and updateAdsVisibility may hide it once the ad state is known.
        ivThankYou.setVisibility(View.VISIBLE);

        //set full view width
        ViewGroup container = contentView.findViewById(com.utility.R.id.container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);

        // Both buttons are optional lookups; if the layout lacks one, that action is simply left
        // unwired.
        View tvExitNo = contentView.findViewById(R.id.tv_exit_no);
        if (tvExitNo != null) {
            tvExitNo.setOnClickListener(this::onExitNoClick);
        }

        View tvExitYes = contentView.findViewById(R.id.tv_exit_yes);
        if (tvExitYes != null) {
            tvExitYes.setOnClickListener(this::onExitYesClick);
        }

        updateAdsVisibility();

        // The window gets no title, a transparent background and full width at the bottom. It
        // cannot be cancelled by back press or an outside touch, so only the buttons close it. If
        // any step throws, the fallback is a plain Dialog with no content view set.
        Dialog dlg;
        try {
            dlg = new Dialog(getActivity());
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setContentView(contentView);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dlg.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            dlg.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            dlg = new Dialog(getActivity());
        }

        return dlg;
    }

    /**
     * Precondition: the host activity must be a BaseActivity, since it is cast without a check.
     */
    void exitApp() {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).stopMediaAndExit();
        if (getDialog() != null) getDialog().dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When the host is an AbsMainActivity, it restores fullscreen mode and refreshes the current
     * page. The ad listener is removed before unbinding nulls the view fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        if (activity instanceof AbsMainActivity) {
            AbsMainActivity mainActivity = ((AbsMainActivity) activity);
            mainActivity.fullscreenActivity();
            mainActivity.refreshCurrentFragment();
        }

        //Ads
        AdsModule.getInstance().removeExitAdListener(adsCallback);

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        //Ads
        if (llAdsContainerExit != null) {
            llAdsContainerExit.removeAllViews();
        }
    }

    /**
     * Every change is written under ".EXIT_APP_PREF", so unchecking stores false as well.
     */
    @OnCheckedChanged(R.id.cb_never_show_again)
    void onCheckedChanged(boolean isCheck) {
        SharedPreference.setBoolean(getContext(), ".EXIT_APP_PREF", isCheck);
    }
}
