/*
 * Ad unit id strings, grouped by ad format and by screen, held as static constants. Callers read
 * them as AdsId.interstitial and so on, with no instance needed. The banner, app open and
 * interstitial ids come first, then the native ad ids for particular screens.
 */
package com.obralix.ads.models;

public final class AdsId {

    public static final String banner_bottom = "<BANNER_BOTTOM_AD_UNIT_ID>";
    public static final String banner_bottom_1 = "<BANNER_BOTTOM_1_AD_UNIT_ID>";
    public static final String banner_bottom_2 = "<BANNER_BOTTOM_2_AD_UNIT_ID>";
    //Open Ad
    public static final String app_open_ads = "<APP_OPEN_AD_UNIT_ID>";
    public static final String interstitial = "<INTERSTITIAL_AD_UNIT_ID>";
    public static final String interstitial_opa = "<INTERSTITIAL_OPA_AD_UNIT_ID>";

    public static final String native_lyrics = "<NATIVE_LYRICS_AD_UNIT_ID>";
    public static final String native_player = "<NATIVE_PLAYER_AD_UNIT_ID>";
    public static final String native_exit_dialog = "<NATIVE_EXIT_DIALOG_AD_UNIT_ID>";


    /**
     * native_bottom_main1 and native_bottom_main2 hold the same string, so choosing either one
     * selects the same ad unit.
     */
    public static final String native_bottom_main = "<NATIVE_BOTTOM_MAIN_AD_UNIT_ID>";
    public static final String native_bottom_main1 = "<NATIVE_BOTTOM_MAIN_ALT_AD_UNIT_ID>";
    public static final String native_bottom_main2 = "<NATIVE_BOTTOM_MAIN_ALT_AD_UNIT_ID>";

    public static final String native_empty_screen = "<NATIVE_EMPTY_SCREEN_AD_UNIT_ID>";
    public static final String native_in_list = "<NATIVE_IN_LIST_AD_UNIT_ID>";
    public static final String native_tab_home = "<NATIVE_TAB_HOME_AD_UNIT_ID>";


    /**
     * The only instance there can be, because the constructor is private. It carries no state,
     * since every field is static.
     */
    public final static AdsId INSTANCE = new AdsId();

    private AdsId() {
    }
}
