package com.obralix.ads.wrapper

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

/**
 * A cached native ad (exit dialog, main screens): loads ahead of time and shows in the container
 * it was last given. Its listeners are those of the slot it wraps.
 */
class NativeAd(private val context: Context, private val adUnitId: String) : AdListenerRegistry() {
    private val wrapper = NativeAdWrapper(context, adUnitId)
    private var container: ViewGroup? = null

    var nativeAdLayout: Int = 0

    val isFresh: Boolean get() = wrapper.isFresh()

    val isAdAvailable: Boolean get() = wrapper.isLoaded()

    val isLoading: Boolean get() = wrapper.isLoading()

    override fun getListeners() = wrapper.getListeners()

    fun getAdUnitId() = adUnitId

    fun load() = wrapper.load(context, container)

    fun loadAd(context: Context, container: ViewGroup) {
        this.container = container
        wrapper.load(context, container)
    }

    fun showAds(activity: Activity?, nativeAdLayout: Int) {
        this.nativeAdLayout = nativeAdLayout
        if (wrapper.isLoaded() && container != null) wrapper.showLoadedAd() else wrapper.load(activity ?: context, container)
    }

    fun destroy() = wrapper.destroy()
}
