/*
 * Ads are refused for a null context or API level 21 and below; otherwise they show only when
 * PremiumManager does not report the user as premium.
 */
package com.obralix.music.utils;

import android.content.Context;
import android.os.Build;

import com.util.lib.billing.PremiumManager;

public class AdsUtils {
    public static boolean shouldShowAds(Context context) {
        if (context == null) {
            return false;
        } else if (Build.VERSION.SDK_INT <= 21) {
            return false;
        } else {
            return !PremiumManager.Companion.getInstance(context).isPremium();
        }
    }
}
