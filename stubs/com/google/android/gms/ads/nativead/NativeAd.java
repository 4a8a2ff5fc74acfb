// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK): a loaded native
// ad (the stand-in network never delivers one).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract void destroy();
}
