package com.obralix.ads.wrapper;

/**
 * Base ad listener whose callbacks do nothing by default.
 */
public abstract class AdListenerAdapter {

    /**
     * Every callback is a no-op, so subclasses override only the events they need.
     */
    public void onAdLoaded() {
        // To be overridden in subclass if needed
    }

    /**
     * The failure arrives as a plain int code.
     */
    public void onAdFailedToLoad(int errorCode) {
        // To be overridden in subclass if needed
    }

    public void onAdOpened() {
        // To be overridden in subclass if needed
    }

    public void onAdClosed() {
        // To be overridden in subclass if needed
    }

    public void onAdClicked() {
        // To be overridden in subclass if needed
    }

    public void onAdImpression() {
        // To be overridden in subclass if needed
    }
}
