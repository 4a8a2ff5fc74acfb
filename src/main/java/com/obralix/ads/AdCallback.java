package com.obralix.ads;

/**
 * Receives the outcome of one ad operation: an f8.d_2 on failure, an AdResult on success.
 */
public interface AdCallback {
    void onStart();

    void onError(f8.d_2 error);

    void onSuccess(AdResult result);
}
