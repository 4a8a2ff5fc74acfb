/*
 * Drives one Google interstitial through loading, an optional wait behind a splash view, showing
 * and closing. load checks AdsConfig and tracks the request in loading; on success it stores the
 * InterstitialAd and shows it at once if attach has already named an activity. show installs a
 * FullScreenContentCallback that sets the shared full-screen flag in AdsConfig. A close or a
 * failed show drops the used ad, removes the splash and reports dismissed, so the next load
 * fetches a fresh ad. Listeners inherited from AdListenerRegistry hear load failures and
 * impressions, while the single AdEventListener hears ready, shown and dismissed.
 */
package com.obralix.ads.wrapper;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obralix.ads.AdsConfig;
import com.utility.DebugLog;

/**
 * One full-screen interstitial (the in-app interstitial or the open-app ad, OPA). While it loads
 * for an attached activity, an optional splash view covers that activity; the AdEventListener
 * hears ready / shown / dismissed, where a failed load counts as dismissed so a waiting host goes on.
 */
public class AdWrapper extends AdListenerRegistry {
    private final Context context;
    private final String adUnitId;
    private InterstitialAd interstitialAd;
    private AdEventListener adEventListener;
    private Activity attachedActivity;
    private View splashView;
    private boolean loading;
    private boolean showing;
    /**
     * elapsedRealtime of the last successful load; it is never reset, so getLoadDelay counts from
     * it even after the ad has shown.
     */
    private long loadTime;

    public AdWrapper(Context context, String adUnitId) {
        // Only the application context is kept, so the wrapper may outlive the activity that built
        // it.
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashView(View splashView) {
        this.splashView = splashView;
    }

    public void setSplashBackground(int drawableRes) {
        if (splashView != null) splashView.setBackgroundResource(drawableRes);
    }

    public void setAdListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    public void addAdListener(AdListenerAdapter listener) {
        addListener(listener);
    }

    public boolean isLoaded() {
        return interstitialAd != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isReady() {
        return isLoaded() && !showing;
    }

    /**
     * How long until the next OPA may load: what is left of the OPA frequency cap.
     */
    public long getLoadDelay() {
        long cap = AdsConfig.getInstance().getInterOpaFreqCapMs();
        if (loadTime == 0L) return cap;
        // Example: with a cap of 60000, an ad loaded 20000 ms ago gives 40000, and one loaded
        // 90000 ms ago gives 0, never a negative delay. Before any load the full cap is returned.
        return Math.max(0L, cap - (SystemClock.elapsedRealtime() - loadTime));
    }

    /**
     * Loads in the background, for a later show.
     */
    public void display() {
        load();
    }

    public void load() {
        if (loading || isLoaded() || !AdsConfig.getInstance().isAdsAvailable()) {
            // Reports no ad only when nothing is in flight or loaded, which here means ads are
            // unavailable, so the host hears onAdDismissed at once. A call while loading or
            // already loaded just returns.
            if (!loading && !isLoaded()) onNoAd();
            return;
        }
        loading = true;
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loading = false;
                interstitialAd = ad;
                loadTime = SystemClock.elapsedRealtime();
                AdsConfig.getInstance().markAdIdLoaded(adUnitId);
                if (adEventListener != null) adEventListener.onAdReady();
                // An activity named by attach during the load gets the ad straight away.
                if (attachedActivity != null) show(attachedActivity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                DebugLog.loge("[AdWrapper] " + adUnitId + " " + error);
                AdsConfig.getInstance().markAdIdFailed(adUnitId);
                notifyAdLoadFailed(error.getCode());
                // A failed load counts as dismissed, and the splash and the waiting activity are
                // dropped too.
                onNoAd();
            }
        });
    }

    private void onNoAd() {
        removeSplash();
        attachedActivity = null;
        if (adEventListener != null) adEventListener.onAdDismissed();
    }

    /**
     * Shows the ad on this activity once it is loaded; the splash covers it until then.
     */
    public void attach(Activity activity) {
        if (isLoaded()) {
            show(activity);
            return;
        }
        attachedActivity = activity;
        // The splash is added only while a request runs and the view has no parent, since adding a
        // view that already has one throws. With nothing loading, the activity is only remembered
        // for a later load.
        if (loading && splashView != null && splashView.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content != null) content.addView(splashView);
        }
    }

    public void show(Activity activity) {
        InterstitialAd ad = interstitialAd;
        // showing is set before the ad is shown, so a second show or a resumeAd while this ad is
        // up does nothing.
        if (ad == null || showing || activity == null) return;
        showing = true;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Sets the shared flag and the shown time that the AdsConfig caps are measured
                // from.
                AdsConfig.getInstance().setFullScreenAdShowing(true);
                resumeListeners();
                if (adEventListener != null) adEventListener.onAdShown();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                onClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show ends the same way as a dismissal, so the host is not left waiting
                // behind the splash.
                onClosed();
            }
        });
        ad.show(activity);
    }

    /**
     * Brings a showing ad's activity back over the given one.
     */
    public void resumeAd(Activity activity) {
        if (isLoaded() && !showing) show(activity);
    }

    private void onClosed() {
        showing = false;
        // An InterstitialAd object shows once, so the used one is dropped; isLoaded turns false
        // and the next load can fetch another.
        interstitialAd = null;
        attachedActivity = null;
        AdsConfig.getInstance().setFullScreenAdShowing(false);
        removeSplash();
        notifyAdImpression();
        if (adEventListener != null) adEventListener.onAdDismissed();
    }

    private void removeSplash() {
        if (splashView != null && splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
    }

    public void destroy() {
        interstitialAd = null;
        attachedActivity = null;
        adEventListener = null;
        loading = false;
        showing = false;
        removeSplash();
        // Also clears the registry's listeners; the wrapper itself can still run load again
        // afterwards.
        getListeners().clear();
    }
}
