/*
 * Keeps a set of NativeAdWrapper instances keyed by index from 0 and hands them out in turn to
 * containers. fill or ensureCapacity populate the map, and showAd places the next entry into a
 * container and advances currentIndex. pause, destroy and updateVisibility act on every entry. All
 * entries share one unit id and the list type given to the constructor.
 */
package com.obralix.ads.wrapper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.obralix.ads.AdsConfig
import com.obralix.ads.models.NativeAdType

class NativeAdPool(
    private val context: Context,
    private val adsListType: NativeAdType,
    private val count: Int
) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by position, with nullable values; a missing or null slot is created on demand in
     * showAd.
     */
    private val adPool = HashMap<Int, NativeAdWrapper?>()
    private var currentIndex = 0

    private fun createAd(): NativeAdWrapper {
        val newItem = NativeAdWrapper(context, REAL_NATIVE_ID)
        newItem.setAdsListType(adsListType)
        return newItem
    }

    fun pause() {
        handler.removeCallbacksAndMessages(null)
        for (item in adPool.values) {
            item?.pause()
        }
        // After a pause, rotation starts again from entry 0.
        currentIndex = 0
    }

    /**
     * Puts a new wrapper at each key from 0 to count-1. With a count of 0 the pool stays empty and
     * showAd does nothing.
     */
    fun fill() {
        for (i in 0 until count) {
            adPool[i] = createAd()
        }
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        for (item in adPool.values) {
            item?.destroy()
        }
        adPool.clear()
        currentIndex = 0
    }

    fun updateVisibility() {
        if (AdsConfig.getInstance().canShowAds()) {
            for (item in adPool.values) {
                item?.showAd()
            }
        } else {
            for (item in adPool.values) {
                item?.hideAd()
            }
        }
    }

    fun ensureCapacity(count: Int) {
        if (adPool.size < count) {
            // Adds keys from the current size upward, so it relies on the keys running
            // contiguously from 0. Example: with size 3 and count 5, it creates keys 3 and 4.
            for (i in adPool.size until count) {
                if (adPool[i] == null) {
                    adPool[i] = createAd()
                }
            }
        }
    }

    fun showAd(container: ViewGroup, type: NativeAdType) {
        // Wraps to 0 when past the end. With three entries, successive calls use indices 0, 1, 2,
        // 0, and so on.
        if (currentIndex >= adPool.size) {
            currentIndex = 0
        }
        if (adPool.isEmpty()) return

        // A null slot is refilled in place with a new wrapper.
        val ad = adPool[currentIndex] ?: createAd().also {
            adPool[currentIndex] = it
        }
        
        container.removeAllViews()
        ad.setAdType(type)
        ad.showInContainer(context, container)
        
        currentIndex++
    }

    companion object {
        private const val REAL_NATIVE_ID = "YOUR_NATIVE_AD_UNIT_ID"
    }
}
