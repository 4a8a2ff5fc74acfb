package com.obralix.ads.models

/**
 * Ad placements that the remote "ads enable state" JSON switches on and off, by key.
 */
enum class AdsType(val key: String) {
    BANNER_ALL("banner_all"),
    NATIVE_LIST("native_list"),
    APP_OPEN_ADS("app_open_ads"),
    INTERSTITIAL_OPA("interstitial_opa")
}
