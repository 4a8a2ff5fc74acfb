/*
 * Shows native ads one at a time. Each queued ad is stored in a map keyed by its hashCode, and a
 * Stack of those keys sets the order. showNextAd pops a key, sets isShowing, attaches a listener
 * and calls showAds. When that listener hears a load failure or a click, dequeueAd clears
 * isShowing and starts the next ad. Ads that are already available or loading skip the queue and
 * show at once. destroy clears the queue and destroys the ads it held.
 */
package com.obralix.ads.wrapper

import android.annotation.SuppressLint
import com.blankj.utilcode.util.LogUtils
import com.obralix.ads.AdsModule
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.utility.DebugLog
import java.util.Stack

object NativeAdCenterLoader {
    @Volatile
    private var isShowing = false

    @Volatile
    private var isDestroyed = false

    /**
     * Holds the ads that are queued or showing, keyed by their hashCode.
     */
    private val adQueueMap = LinkedHashMap<Int, NativeAd>()
    /**
     * pop takes the last element. Top ads go at the end and other ads at index 0. For example,
     * enqueuing A and then B gives [B, A], so A shows first. Adding C as top gives [B, A, C], so C
     * shows first.
     */
    private val adQueue = Stack<Int>()

    @SuppressLint("LogNotTimber")
    private val exceptionHandler = CoroutineExceptionHandler { _, exception: Throwable ->
        LogUtils.e(exception)
    }

    @JvmStatic
    fun enqueueAd(nativeAd: NativeAd?) {
        enqueueAdWithPriority(nativeAd = nativeAd, isTop = false)
    }

    @JvmStatic
    fun enqueueAdWithPriority(nativeAd: NativeAd?, isTop: Boolean) {
        if (isDestroyed) return
        nativeAd?.let {
            val index = it.hashCode()
            when {
                // A top request for an ad that is already queued first removes it, so it is added
                // again at the top below.
                isTop && adQueue.contains(index) && adQueueMap.containsKey(index) -> {
                    adQueue.remove(index)
                    adQueueMap.remove(index)
                }
            }
            when {
                // A duplicate is only logged, and the next ad is still tried afterwards.
                adQueueMap.containsKey(index) -> {
                    DebugLog.loge("mNativeAdQueue.containsKey $index")
                }
                it.isAdAvailable || it.isLoading -> {
                    DebugLog.loge("[NativeAdCenterLoader]  it.isAdAvailable() || it.isLoading -> call showAds immediate")
                    // This path ignores isShowing, and return@let skips showNextAd.
                    it.showAds(activity = AdsModule.getInstance().mCurrentActivity, nativeAdLayout = it.nativeAdLayout)
                    return@let
                }
                else -> {
                    adQueueMap[index] = it
                    if (isTop) {
                        DebugLog.loge("[NativeAdCenterLoader]  add ${it.getAdUnitId()} to top queue $index")
                        adQueue.add(index)
                    } else {
                        DebugLog.loge("[NativeAdCenterLoader]  add ${it.getAdUnitId()} to queue $index")
                        adQueue.add(0, index)
                    }
                }
            }
            showNextAd()
        }
    }

    private fun showNextAd() {
        // Only one ad shows at a time. The isShowing flag blocks the next ad until dequeueAd
        // clears it.
        if (adQueue.isEmpty() || isShowing || isDestroyed) return
        val next = adQueue.pop()
        val nativeAd = adQueueMap[next]?.apply {
            isShowing = true
            addListener(listener = createListener(nativeAd = this, index = next))
            showAds(activity = AdsModule.getInstance().mCurrentActivity, nativeAdLayout = this.nativeAdLayout)
        }
        // A key with no stored ad is cleared, and the loader moves on to the next key.
        if (nativeAd == null) {
            dequeueAd(index = next)
        }
    }

    private fun removeListenersDelayed(nativeAd: NativeAd?, listener: AdListenerAdapter) {
        GlobalScope.launch(Dispatchers.Main + exceptionHandler) {
            // These callbacks run while the registry iterates its listener map. Delaying the
            // removal on Main lets that iteration finish before the map changes.
            delay(250)
            nativeAd?.removeListener(listener)
        }
    }

    private fun createListener(nativeAd: NativeAd, index: Int) = object : AdListenerAdapter() {
        override fun onAdFailedToLoad(code: Int) {
            super.onAdFailedToLoad(code)
            removeListenersDelayed(nativeAd = nativeAd, listener = this)
            dequeueAd(index = index)
        }

        override fun onAdClicked() {
            super.onAdClicked()
            removeListenersDelayed(nativeAd = nativeAd, listener = this)
            dequeueAd(index = index)
        }
    }

    /**
     * dequeueAd returns early while destroy is running, so callbacks fired by destroyed ads do not
     * restart the queue.
     */
    private fun dequeueAd(index: Int) {
        if (isDestroyed) return
        adQueueMap.remove(index)
        adQueue.remove(index)
        isShowing = false
        showNextAd()
    }

    fun destroy() {
        isDestroyed = true
        adQueue.clear()
        if (adQueueMap.isNotEmpty()) {
            for (key in adQueueMap.keys) {
                adQueueMap[key]?.destroy()
            }
            adQueueMap.clear()
        }
        // The flags are reset so the loader accepts ads again after cleanup.
        isDestroyed = false
        isShowing = false
    }
}
