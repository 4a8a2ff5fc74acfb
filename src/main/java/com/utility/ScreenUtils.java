package com.utility;

import android.content.Context;

/**
 * Screen measures of the utility library.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
