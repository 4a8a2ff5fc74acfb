/*
 * Wraps a Photo with a mutable list position and a set of binders that get notified about it.
 * Binders are held as weak keys, so a binder that nothing else references drops out without being
 * unregistered. notifyCallbacks calls bindListener on each binder on the main thread: directly
 * when already there, otherwise through a posted runnable.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter

import android.os.Handler
import android.os.Looper
import com.obralix.music.data.models.photo.Photo
import java.util.WeakHashMap

class PhotoWrapper {
    internal var photo: Photo

    /**
     * Weak keys with Unit values act as a weak set, so registering the same binder twice keeps one
     * entry.
     */
    private val callbacks = WeakHashMap<PhotoAdapterBinder, Unit>()
    internal var index: Int

    constructor(pPhoto: Photo) {
        this.photo = pPhoto
        // -1 means no position has been set through setIndex yet.
        index = -1
    }

    private val callbacksSet: MutableSet<PhotoAdapterBinder>
        get() = callbacks.keys

    fun unregisterCallback(photoWrapperCallback: PhotoAdapterBinder) {
        synchronized(callbacks) { callbacks.remove(photoWrapperCallback) }
    }

    val photoId: Long
        get() = photo.id

    fun getPhoto(): Photo {
        return photo
    }

    fun getIndex(): Int {
        return index
    }

    fun registerCallback(photoWrapperCallback: PhotoAdapterBinder) {
        synchronized(callbacks) { callbacks[photoWrapperCallback] = Unit }
    }

    fun notifyCallbacks() {
        synchronized(callbacks) {
            if (!callbacks.isEmpty()) {
                // When posted, the binder set is read only once the runnable runs, so binders
                // unregistered in between are not called.
                runOnMainThread { notifyAllCallbacks(this) }
            }
        }
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        private fun notifyAllCallbacks(wrapper: PhotoWrapper) {
            // The keys are copied under the lock so bindListener runs without holding it, and a
            // binder registering or unregistering meanwhile cannot disturb the loop.
            for (photoWrapperCallback in synchronized(wrapper.callbacks) { wrapper.callbacksSet.toList() }) {
                photoWrapperCallback.bindListener(wrapper)
            }
        }

        private fun runOnMainThread(runnable: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run()
            } else {
                mainHandler.post(runnable)
            }
        }
    }
}
