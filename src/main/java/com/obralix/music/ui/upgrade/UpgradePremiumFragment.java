/*
 * Shows a premium upgrade screen that switches between an upgrade pane and a premium pane by
 * isPremiumUser, and sells one one-time product through the shared BillingManager. onCreate caches
 * the context; onCreateView binds views and registers the fragment as a billing listener until
 * onDestroyView. onViewCreated hides the buy button, loads any cached product details and, if none
 * are cached, shows progress and resets the manager. The button gets its price label once details
 * arrive through loadProductDetails, and a click on either buy button launches the purchase flow
 * with the first details found.
 */
package com.obralix.music.ui.upgrade;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.toh.mp3.music.player.R;
import com.obralix.music.firebase.events.screen_event.setting.UpgradeEv;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.utils.MusicUtils;
import com.util.lib.billing.BillingListener;
import com.util.lib.billing.BillingManager;
import com.utility.UtilsLib;
import app.config.DebugFlags;
import analytics.FirebaseEvents;

import java.util.List;

public class UpgradePremiumFragment extends BaseFragment implements BillingListener {
    @BindView(R.id.container_upgrade)
    ViewGroup containerUpgrade;
    @BindView(R.id.container_premium)
    ViewGroup containerPremium;
    @BindView(R.id.btn_upgrade_now)
    AppCompatButton btnUpgradeNow;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, where the bound
     * view fields are set back to null.
     */
    private Unbinder unbinder;
    /**
     * Captured once in onCreate and passed to every BillingManager.getInstance call in this class.
     */
    private Context context;
    /**
     * Holds the first product details found by loadProductDetails; later loads do not replace it,
     * and while it is null buy clicks start no purchase.
     */
    private ProductDetails productDetails;

    public static UpgradePremiumFragment newInstance() {
        UpgradePremiumFragment upgradePremiumFragment = new UpgradePremiumFragment();
        return upgradePremiumFragment;
    }

    @Override
    protected String getTrackingName() {
        return "music_pro";
    }

    /**
     * Builds a pill-shaped left-to-right gradient from the theme accent to the accent blended 30%
     * toward black. Its height is at least 65dp and the corner radius is half that height; at
     * density 3 the floor is 195 px, so a 150 px tall button gets radius 97.5. The null check lets
     * a call that runs after unbind, which nulls the field, return without work.
     */
    private void applyButtonBackground() {
        if (btnUpgradeNow != null) {
            int height = UtilsLib.convertDPtoPixel(getBaseActivity2(), 65);
            int mainColor = MusicUtils.getThemeColor(getBaseActivity2(), R.attr.home_accent_color);
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                    mainColor, ColorUtils.blendARGB(mainColor, Color.BLACK, 0.3f)});
            gradientDrawable.setSize(btnUpgradeNow.getWidth(), Math.max(btnUpgradeNow.getHeight(), height));
            gradientDrawable.setCornerRadius((float) Math.max(btnUpgradeNow.getHeight(), height) / 2f);
            btnUpgradeNow.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * Posted so width and height are read after layout; read directly in onViewCreated they would
     * still be 0.
     */
    private void updateButtonBackgroundLater() {
        btnUpgradeNow.post(this::applyButtonBackground);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    protected void onFullscreenChanged(boolean isFullscreen) {
        super.onFullscreenChanged(isFullscreen);
        updatePremiumState();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade_premium, container, false);
        unbinder = ButterKnife.bind(this, view);
        getBaseActivity2().updateTheme(view);
        // Paired with removeListener in onDestroyView, so billing callbacks reach this fragment
        // only while its view exists.
        BillingManager.getInstance(context).addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinds first, which nulls the view fields, then detaches from billing callbacks.
        unbinder.unbind();
        BillingManager.getInstance(context).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePremiumState();
    }

    @Override
    public void onProductDetailsLoaded(List<ProductDetails> list) {
        hideLoadingProgress();
        loadProductDetails();
    }

    @Override
    public void onBillingError(BillingResult billingResult) {
        // Hides progress through the activity, where onProductDetailsLoaded uses the fragment's
        // own helper.
        getBaseActivity2().hideLoadingProgress();
    }

    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases) {
    }

    @Override
    public void onBillingReady() {

    }

    private void updatePremiumState() {
        // Only the non-premium branch reloads product details, so the buy button is refreshed on
        // each resume for users who can still buy.
        if (isPremiumUser()) {
            containerUpgrade.setVisibility(View.GONE);
            containerPremium.setVisibility(View.VISIBLE);
        } else {
            containerUpgrade.setVisibility(View.VISIBLE);
            containerPremium.setVisibility(View.GONE);
            loadProductDetails();
        }
    }

    @OnClick({R.id.fl_close, R.id.btn_upgrade_now, R.id.btn_one_time_payment, R.id.btn_ok})
    public void onClickedView(View view) {
        // Throttles rapid clicks on top of the debounce in the binding class.
        if (!MusicUtils.allowClick()) return;
        switch (view.getId()) {
            case R.id.fl_close:
                getBaseActivity2().onBackPressed();
                FirebaseEvents.logClickEvent(UpgradeEv.CLOSE);
                break;
            case R.id.btn_upgrade_now:
            case R.id.btn_one_time_payment:
                FirebaseEvents.logClickEvent(UpgradeEv.UPGRADE);
                FirebaseEvents.logExtraEvent("upgrade_premium", "click_upgrade_now");
                // Before details load, a buy click is still logged but starts no purchase.
                if (productDetails != null) {
                    BillingManager.getInstance(context).launchPurchaseFlow(productDetails, getBaseActivity2());
                }
                break;
            case R.id.btn_ok:
                FirebaseEvents.logClickEvent(UpgradeEv.OK);
                // Debug builds use OK to consume all purchases instead of closing the screen,
                // which lets a one-time product be bought again.
                if (DebugFlags.DEBUG_ENABLED) {
                    BillingManager.getInstance(context).consumeAllPurchases();
                } else {
                    getBaseActivity2().onBackPressed();
                }
                break;
        }
    }

    private void loadProductDetails() {
        // Reads cached details for the fixed product id; null means the manager holds none yet.
        ProductDetails productDetails = BillingManager.getInstance(context).getProductDetails("com.toh.mp3.music.player.pro");
        if (productDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails one = productDetails.getOneTimePurchaseOfferDetails();
            // The button is shown and labelled only when the product has a one-time offer.
            if (btnUpgradeNow != null && one != null) {
                btnUpgradeNow.setVisibility(View.VISIBLE);
                btnUpgradeNow.setText(makeSpannedLabel(one.getFormattedPrice(), getString(R.string.lbl_one_time_purchase)));
            }
            if (this.productDetails == null) {
                this.productDetails = productDetails;
            }
        }
    }

    /**
     * Joins title and subtitle with a newline, sizing the title at 1.7x and the subtitle at 0.7x.
     * For title "$1.99" and subtitle "One-time purchase", the first span covers characters 0 to 5
     * and the second runs from 6 to the end. indexOf takes the first match, so a subtitle that
     * also appears in the title would start its span there.
     */
    private SpannableString makeSpannedLabel(String title, String subTitle) {
        String text = String.format("%s\n%s", title, subTitle);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(1.7f), 0, title.length(), 0);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), text.indexOf(subTitle), text.length(), 0);
        return spannableString;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnUpgradeNow.setVisibility(View.GONE);//Hidden button by default, shown after product detail is loaded
        applyStatusBarTopMargin(view.findViewById(R.id.app_bar));
        updateButtonBackgroundLater();
        // Fills the button at once if details are already cached.
        loadProductDetails();
        // With nothing cached, shows progress and resets the manager; onProductDetailsLoaded or
        // onBillingError hides the progress again.
        if (!BillingManager.getInstance(context).hasProductDetails()) {
            showLoadingProgress();
            BillingManager.getInstance(context).reset();
        }
        FirebaseEvents.logExtraEvent("app_screen_view", "upgrade_premium");
    }
}
