/*
 * Exit confirmation built as a custom view shown inside a common bottom menu dialog, with the same
 * ad, thank-you image and checkbox behaviour as the dialog fragment. show creates the view, wraps
 * it as the menu's only item and builds the dialog. It then sets a listener that dismisses the
 * dialog, and on Yes also stops media and exits, before calling onViewReady to wire the buttons
 * and the ad. onViewReady does nothing unless onCreate has already inflated and bound the layout.
 * Detaching from the window shows the main banner again, empties the ad container and drops the ad
 * listener.
 */
package com.obralix.music.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.ads.wrapper.AdListenerAdapter;
import com.obralix.music.firebase.events.screen_event.audio.MainClickEvent;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemCustomViewOption;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import app.ui.lifecycle.BaseLifeCycleView;
import analytics.FirebaseEvents;
import bottomsheet.BottomMenuDialogFactory;

@SuppressLint("NonConstantResourceId")
public class ExitDialogView extends BaseLifeCycleView {

    private View contentView;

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
     * Set by show and null before that, in which case the buttons only log their events.
     */
    private ExitListener listener;

    public ExitDialogView(Context context) {
        super(context);
    }

    private void updateAdsVisibility() {
        // Returns early when onCreate has not bound the views yet.
        if (ivThankYou == null) return;
        if (AdsUtils.shouldShowAds(getContext())) {
            //Ads
            AdsModule.getInstance().showExitAd(llAdsContainerExit, adsCallback);
            // Example: ads allowed and the exit ad loaded or loading gives an INVISIBLE image,
            // which keeps its space. Any other case shows the image.
            if (AdsModule.getInstance().isExitAdLoaded() || AdsModule.getInstance().isExitAdLoading()) {
                ivThankYou.setVisibility(View.INVISIBLE);
            } else {
                ivThankYou.setVisibility(View.VISIBLE);
            }

        } else {
            ivThankYou.setVisibility(View.VISIBLE);
        }
    }

    private void onExitNoClick(View view) {
        FirebaseEvents.logClickEvent(MainClickEvent.POPUP_EXIT_NO);

        if (listener != null)
            listener.onNo();
    }

    /**
     * Yes calls onYes and then onNo. With the listener from show, this dismisses the dialog, stops
     * media and exits, and then calls dismiss again.
     */
    private void onExitYesClick(View view) {
        FirebaseEvents.logClickEvent(MainClickEvent.POPUP_EXIT_YES);
        if (listener != null) {
            listener.onYes();
            listener.onNo();
        }
    }

    /**
     * The view is the only menu item, with the header hidden and container padding ignored. If the
     * factory returns null, no listener is set and onViewReady is never called, so the buttons and
     * the ad stay unwired.
     */
    public static void show(BaseActivity activity) {
        ExitDialogView dialogView = new ExitDialogView(activity);
        List<Object> menuItems = new ArrayList<>();
        menuItems.add(BottomMenuItemCustomViewOption.newInstance(dialogView, false));
        CommonBottomMenuDialog dialog = BottomMenuDialogFactory.createForActivity(activity,
                new BottomMenuOptions.BottomMenuOptionsBuilder()
                        .setHideHeader(true)
                        .setIgnoreContainerPadding(true)
                        .setBottomMenuItems(menuItems)
                        .build());
        if (dialog != null) {
            dialogView.setListener(new ExitListener() {
                @Override
                public void onNo() {
                    dialog.dismiss();
                }

                @Override
                public void onYes() {
                    dialog.dismiss();
                    activity.stopMediaAndExit();
                }
            });
            // Runs after setListener, so the buttons wired here already have a listener to call.
            dialogView.onViewReady();
        }
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();

        // contentView is non-null only after onCreate, so without it the view stays unwired.
        if (contentView != null) {

            ivThankYou.setVisibility(View.VISIBLE);
            //set full view width
            ViewGroup container = contentView.findViewById(com.utility.R.id.container);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(params);

            View tvExitNo = contentView.findViewById(R.id.tv_exit_no);
            if (tvExitNo != null) {
                tvExitNo.setOnClickListener(this::onExitNoClick);
            }

            View tvExitYes = contentView.findViewById(R.id.tv_exit_yes);
            if (tvExitYes != null) {
                tvExitYes.setOnClickListener(this::onExitYesClick);
            }

            updateAdsVisibility();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @OnCheckedChanged(R.id.cb_never_show_again)
    void onCheckedChanged(boolean isCheck) {
        SharedPreference.setBoolean(getContext(), ".EXIT_APP_PREF", isCheck);
    }

    @Override
    public void onCreate() {
        // With attachToRoot true, the layout is inflated straight into this view and the returned
        // contentView is this view itself. ButterKnife then binds through
        // ExitDialogView_ViewBinding.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exit_app_new, this, true);
        ButterKnife.bind(this, contentView);
    }

    @Override
    protected void onDetachedFromWindow() {
        // When the context is an AbsMainActivity, it refreshes the current page and makes the
        // bottom banner container visible again. It then empties the exit ad container and removes
        // the ad listener.
        super.onDetachedFromWindow();

        Context context = getContext();
        if (context instanceof AbsMainActivity) {
            AbsMainActivity mainActivity = ((AbsMainActivity) context);
            mainActivity.refreshCurrentFragment();
            mainActivity.getAdContainer().setVisibility(View.VISIBLE);
        }

        //Ads
        if (llAdsContainerExit != null) {
            llAdsContainerExit.removeAllViews();
        }
        AdsModule.getInstance().removeExitAdListener(adsCallback);
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the two buttons: show uses onNo to close the dialog and onYes to close it and
     * exit.
     */
    public interface ExitListener {
        void onNo();

        void onYes();
    }
}
