package com.obralix.ads;

import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the outcome of one ad operation: a LoadAdError on failure, an AdResult on success.
 */
public interface AdCallback {
    void onStart();

    void onError(LoadAdError error);

    void onSuccess(AdResult result);
}
