/*
 * Static getters and setters for three browser on/off switches, each stored in shared preferences
 * under its own key; a getter returns its default until the matching setter has written a value.
 */
package com.obralix.music.ui.browser.controller;

import android.content.Context;

import com.utility.SharedPreference;

/**
 * Browser switches kept in shared preferences: ad block, night mode and address bar.
 */
public class BrowserSettings {

    public static boolean isAdBlockEnabled(Context context) {
        return SharedPreference.getBoolean(context, "pref_browser_ad_block", false);
    }

    public static void setAdBlockEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "pref_browser_ad_block", enabled);
    }

    public static boolean isNightModeEnabled(Context context) {
        return SharedPreference.getBoolean(context, "pref_browser_night_mode", false);
    }

    public static void setNightModeEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "pref_browser_night_mode", enabled);
    }

    /**
     * Unlike the other two switches, this one defaults to true, so the address bar counts as shown
     * before any value is saved.
     */
    public static boolean isAddressBarShown(Context context) {
        return SharedPreference.getBoolean(context, "pref_browser_address_bar", true);
    }

    public static void setAddressBarShown(Context context, boolean shown) {
        SharedPreference.setBoolean(context, "pref_browser_address_bar", shown);
    }
}
