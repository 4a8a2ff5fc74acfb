/*
 * Three callbacks, one each for an ad being ready, shown and dismissed.
 */
package com.obralix.ads.wrapper;

public interface AdEventListener {
    void onAdReady();
    void onAdShown();
    void onAdDismissed();
}
