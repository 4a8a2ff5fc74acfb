/*
 * Keeps listener adapters in a map keyed by the decimal string of each listener's hashCode, and
 * passes one ad callback to every stored listener per call. Each notifier walks
 * getListeners().values inside one try block, so an exception from one listener silently ends
 * delivery to the rest. Subclasses may override getListeners to supply another map.
 */
package com.obralix.ads.wrapper

abstract class AdListenerRegistry {
    private var listeners = HashMap<String, AdListenerAdapter>()

    open fun getListeners(): HashMap<String, AdListenerAdapter> {
        return listeners
    }

    /**
     * Callers that pass no code report -101.
     */
    open fun notifyAdLoadFailed(code: Int = -101) {
        try {
            // Listeners are reached in HashMap order, which does not follow insertion order.
            getListeners().values.forEach { listener ->
                listener?.onAdFailedToLoad(code)
            }
        } catch (e: Exception) {
        }
    }

    open fun pauseListeners() {
        try {
            getListeners().values.forEach { listener ->
                listener?.onAdLoaded()
            }
        } catch (e: Exception) {
        }
    }

    open fun resumeListeners() {
        try {
            getListeners().values.forEach { listener ->
                listener?.onAdOpened()
            }
        } catch (e: Exception) {
        }
    }

    open fun notifyAdClosed() {
        try {
            getListeners().values.forEach { listener ->
                listener?.onAdClicked()
            }
        } catch (e: Exception) {
        }
    }

    open fun notifyAdClicked() {
        try {
            getListeners().values.forEach { listener ->
                listener?.onAdImpression()
            }
        } catch (e: Exception) {
        }
    }

    open fun notifyAdImpression() {
        try {
            getListeners().values.forEach { listener ->
                listener?.onAdClosed()
            }
        } catch (e: Exception) {
        }
    }

    private fun removeNullListeners() {
        try {
            // Keys are gathered first and removed afterwards, because removing from the map while
            // iterating its entries would throw ConcurrentModificationException.
            val keysToRemove = ArrayList<String>()
            getListeners().entries.forEach { entry ->
                if (entry.value == null) keysToRemove.add(entry.key)
            }

            keysToRemove.forEach { key ->
                getListeners().remove(key)
            }
        } catch (e: Exception) {
        }
    }

    fun addListener(listener: AdListenerAdapter?) {
        try {
            listener?.let {
                // Listeners whose hashCodes are equal share one key, so the later one replaces the
                // earlier. Adding the same listener twice leaves a single entry.
                val index = listener.hashCode().toString()
                getListeners()[index] = it
            }
        } catch (e: Exception) {
        }
        // Runs even when the listener is null, so any null entries are purged on every add.
        removeNullListeners()
    }

    fun removeListener(listener: AdListenerAdapter?) {
        try {
            listener?.let {
                // The key is built the same way as in addListener, so the removal reaches the
                // entry stored under that hashCode.
                val index = listener.hashCode().toString()
                if (getListeners().containsKey(index)) getListeners().remove(index)
            }
        } catch (e: Exception) {
        }
    }
}
