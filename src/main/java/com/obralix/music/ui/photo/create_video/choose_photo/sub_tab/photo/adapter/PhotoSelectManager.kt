/*
 * Keeps one shared, ordered selection of photos, capped at 500 for single toggles. Each
 * PhotoWrapper stores its selection position in index, which is -1 when unselected.
 * wrappersByIndex maps positions back to wrappers, and wrappersById keeps one wrapper per photo
 * id. Most changes launch on the MainScope, edit the maps under one mutex on IO, then run
 * callbacks or notify listeners on the main thread, so results arrive only through callbacks.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter

import com.obralix.music.data.models.photo.Photo
import java.util.LinkedList
import java.util.NavigableSet
import java.util.TreeSet
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PhotoSelectManager private constructor() {
    /**
     * Weak keys let a listener drop out once nothing else references it; the Unit values make the
     * map act as a set.
     */
    private val listeners = WeakHashMap<PhotoDataChangeListener, Unit>()
    /**
     * Keys are selection positions, and every removal path shifts later entries down so the keys
     * stay contiguous from 0.
     */
    private val wrappersByIndex: MutableMap<Int, PhotoWrapper>
    private val wrappersById: MutableMap<Long, PhotoWrapper>

    companion object {
        // Created on first access; every caller shares this one instance and its selection.
        val instance: PhotoSelectManager by lazy {
            PhotoSelectManager()
        }
    }

    init {
        wrappersByIndex = HashMap()
        wrappersById = HashMap()
    }

    private fun notifyListeners() {
        listeners.keys.forEach(PhotoDataChangeListener::onDataChange)
    }

    // Closes the gaps left by the removed [indexes] so the selection indexes stay contiguous.
    private fun shiftIndexes(indexes: NavigableSet<Int>) {
        if (indexes.isEmpty()) return

        val it: MutableIterator<Int> = indexes.iterator()

        // The smallest removed position is where the first gap opens; entries before it keep their
        // positions.
        val firstIndex = it.next()
        var shiftValue = 1
        // nextIndex is the new position where the next removed slot is reached; with none left it
        // is the final size, so shiftValue stops growing.
        var nextIndex = if (it.hasNext()) it.next() - 1 else wrappersByIndex.size - indexes.size
        // Example: five selected and {1,3} removed gives firstIndex 1 and nextIndex 2. Position 1
        // takes old 2, shiftValue becomes 2, and position 2 takes old 4.
        for (i in firstIndex..<wrappersByIndex.size - indexes.size) {
            // A loop rather than an if, so adjacent removed positions such as {1,2} raise
            // shiftValue more than once before a copy.
            while (i >= nextIndex) {
                ++shiftValue
                nextIndex = if (it.hasNext()) it.next() - shiftValue else wrappersByIndex.size - indexes.size
            }
            (wrappersByIndex[i + shiftValue])?.also { wrapper ->
                wrapper.index = i
                wrappersByIndex[i] = wrapper
            }
        }

        // After shifting, the last indexes.size keys hold stale entries and are deleted; in the
        // example these are keys 3 and 4.
        for (index in wrappersByIndex.size - indexes.size..<wrappersByIndex.size) {
            wrappersByIndex.remove(index)
        }
    }

    val selectedCount: Int
        get() = wrappersByIndex.size

    val scope: CoroutineScope = MainScope()
    /**
     * Returns the first registered listener that also implements PhotoSelectionListener; with
     * several, which one is found depends on WeakHashMap iteration order.
     */
    val selectionListener: PhotoSelectionListener?
        get() = listeners.keys.find { it is PhotoSelectionListener } as PhotoSelectionListener?

    private val mutex = Mutex()

    /**
     * Slides every later wrapper down by one and notifies each one moved. The callback still runs
     * on the main thread if the wrapper was already unselected.
     */
    private fun removeWrapper(wrapper: PhotoWrapper, callback: (() -> Unit)) {
        launchInScope(Dispatchers.IO) {
            mutex.withLock {
                if (wrapper.index >= 0) {
                    var i = wrapper.index
                    wrapper.index = -1
                    wrapper.notifyCallbacks()
                    while (i < wrappersByIndex.size - 1) {
                        val next = wrappersByIndex[i + 1]

                        next?.also {
                            it.index = i
                            wrappersByIndex[i] = next
                            it.notifyCallbacks()
                        }
                        ++i
                    }

                    // After the slide, the last key repeats the wrapper at the position before it,
                    // so it is dropped.
                    wrappersByIndex.remove(wrappersByIndex.size - 1)
                }
            }
            withContext(Dispatchers.Main) {
                callback.invoke()
            }
        }
    }

    private fun launchInScope(
        context: CoroutineContext = Dispatchers.Default,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit,
    ) = scope.launch(context, start, block)

    /**
     * Runs under the mutex held by addAll. A wrapper that is already selected keeps its position,
     * so a duplicate in a batch is added once.
     */
    private fun appendWrapper(wrapper: PhotoWrapper) {
        if (wrapper.index < 0) {
            wrapper.index = wrappersByIndex.size
            wrappersByIndex[wrapper.index] = wrapper
        }
    }

    /**
     * Does not check the 500 cap itself; addOrRemove calls isFull before it.
     */
    private fun addWrapper(wrapper: PhotoWrapper, callback: (() -> Unit)) {
        scope.launch(Dispatchers.IO) {
            mutex.withLock {
                if (wrapper.index < 0) {
                    wrapper.index = wrappersByIndex.size
                    wrappersByIndex[wrapper.index] = wrapper
                }
            }

            withContext(Dispatchers.Main) {
                wrapper.notifyCallbacks()
                callback.invoke()
            }
        }
    }

    /**
     * Runs the block under the mutex in a new coroutine, so the caller does not wait for it.
     */
    private fun launchLock(
        context: CoroutineContext = Dispatchers.Default,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: () -> Unit,
    ) = scope.launch(context, start) {
        mutex.withLock { block() }
    }

    /**
     * Returns one wrapper per photo in input order and reuses the cached wrapper for a known id,
     * so its index carries over. Pruning of absent ids runs in a separate coroutine that this
     * method does not wait for.
     */
    suspend fun mapToWrapper(photos: List<Photo>, removeWrapperNotInList: Boolean): List<PhotoWrapper> {
        val ids = HashSet<Long>(photos.size)
        val wrappers: MutableList<PhotoWrapper> = ArrayList(photos.size)
        mutex.withLock {
            photos.forEach { photo: Photo ->
                if (removeWrapperNotInList) ids.add(photo.id)
                var wrapper = wrappersById[photo.id]
                if (wrapper == null) {
                    wrapper = PhotoWrapper(photo)
                    wrappersById[photo.id] = wrapper
                }
                wrappers.add(wrapper)
            }
        }
        if (removeWrapperNotInList) {
            launchLock(Dispatchers.IO) {
                val indexes = TreeSet<Int>()
                val photoIdsForRemove = LinkedList<Long>()

                // Ids are collected first and removed afterwards, because removing from a HashMap
                // while iterating its values throws.
                wrappersById.values.forEach { wrapper: PhotoWrapper ->
                    if (!ids.contains(wrapper.photoId)) {
                        photoIdsForRemove.add(wrapper.photoId)
                        // Only selected wrappers leave a gap in wrappersByIndex.
                        if (wrapper.index > -1) indexes.add(wrapper.index)
                    }
                }

                photoIdsForRemove.forEach { id ->
                    wrappersById.remove(id)
                }
                shiftIndexes(indexes)
            }
        }
        return wrappers
    }

    fun addListener(listener: PhotoDataChangeListener) {
        listeners[listener] = Unit
    }


    /**
     * Unselects the given wrappers and closes all gaps in one shiftIndexes pass. Listeners are
     * notified, but the wrappers' own callbacks are not.
     */
    fun removeAll(wrappers: Collection<PhotoWrapper>, callback: () -> Unit) {
        launchInScope(Dispatchers.IO) {
            val indexes: TreeSet<Int> = TreeSet<Int>()
            // Read before the mutex is taken. Example: three selected and ten passed gives -7, so
            // the early-stop branch runs.
            val triggerValue = this@PhotoSelectManager.selectedCount - wrappers.size

            mutex.withLock {
                if (triggerValue <= 0) { // stop early once every selected wrapper has been cleared
                    var selectedCount: Int = this@PhotoSelectManager.selectedCount
                    for (wrapper in wrappers) {
                        if (wrapper.index > -1) {
                            // Counts down from the selection size; at zero, every selected wrapper
                            // has been seen and the rest is skipped.
                            --selectedCount
                            indexes.add(wrapper.index)
                            wrapper.index = -1

                            if (selectedCount <= 0) break
                        }
                    }
                } else {
                    for (wrapper in wrappers) {
                        if (wrapper.index > -1) {
                            indexes.add(wrapper.index)
                            wrapper.index = -1
                        }
                    }
                }

                this@PhotoSelectManager.shiftIndexes(indexes)
            }

            withContext(Dispatchers.Main) {
                notifyListeners()
                callback()
            }
        }
    }

    fun removeListener(listener: PhotoDataChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Appends without checking the 500 cap, so isOutOfLimit can later return true. The callback
     * runs in a separate main-thread coroutine.
     */
    fun addAll(wrappers: Collection<PhotoWrapper>, callback: () -> Unit) {
        launchInScope(Dispatchers.IO) {
            mutex.withLock {
                wrappers.forEach { wrapper ->
                    this@PhotoSelectManager.appendWrapper(wrapper)
                }
            }
            launchInScope(Dispatchers.Main) {
                notifyListeners()
                callback()
            }
        }
    }

    /**
     * The index check happens outside the mutex. removeWrapper and addWrapper start their own
     * coroutines, so this one ends before the change lands; at the cap only selectionListener is
     * told.
     */
    fun addOrRemove(photoWrapper: PhotoWrapper, callback: () -> Unit) {
        launchInScope {
            when {
                photoWrapper.index >= 0 -> removeWrapper(photoWrapper, callback)
                !isFull() ->  addWrapper(photoWrapper, callback)
                else -> withContext(Dispatchers.Main) {
                    selectionListener?.onSelectionChanged()
                }
            }
        }
    }

    /**
     * Keeps wrappersById, so later mapToWrapper calls reuse the same wrappers. After notifying,
     * all listeners are unregistered and must be added again.
     */
    fun clearAllSelect() {
        scope.launch(Dispatchers.IO) {
            mutex.withLock {
                wrappersByIndex.values.forEach { wrapper ->
                    wrapper.index = -1
                }
                wrappersByIndex.clear()
            }

            withContext(Dispatchers.Main) {
                notifyListeners()
                listeners.clear()
            }
        }
    }

    /**
     * Clears both maps without taking the mutex itself and posts each wrapper's notification to
     * the main thread separately.
     */
    private class ClearAction(private val manager: PhotoSelectManager) : () -> Unit {
        override fun invoke() {
            manager.wrappersByIndex.values.forEach { wrapper ->
                wrapper.index = -1
                manager.launchInScope(Dispatchers.Main) {
                    wrapper.notifyCallbacks()
                }
            }
            manager.wrappersByIndex.clear()
            manager.wrappersById.clear()
        }
    }

    /**
     * Walks keys 0 until selectedCount to keep selection order; a missing key is skipped rather
     * than failing.
     */
    suspend fun getAllPhoto(): List<Photo> = mutex.withLock {
        val photos: MutableList<Photo> = ArrayList(selectedCount)
        for (i in 0..<selectedCount) (wrappersByIndex[i])?.also {
            photos.add(it.photo)
        }
        photos
    }

    /**
     * An empty collection never counts as selected. With checkAll only sizes are compared;
     * otherwise each wrapper must be selected.
     */
    suspend fun isContainAll(collection: Collection<PhotoWrapper>, checkAll: Boolean): Boolean {
        if (collection.isEmpty()) {
            return false
        } else {
            mutex.withLock {
                return if (checkAll) {
                    collection.size == selectedCount
                } else {
                    collection.all { it.index >= 0 }
                }
            }
        }
    }

    /**
     * Both branches only launch work and return at once; the callback marks completion.
     */
    suspend fun checkAllOrUncheckAll(
        wrappers: Collection<PhotoWrapper>,
        isAllPhoto: Boolean,
        callback: () -> Unit,
    ) {
        if (isContainAll(wrappers, isAllPhoto)) {
            removeAll(wrappers, callback)
        } else {
            addAll(wrappers, callback)
        }
    }

    suspend fun isFull(): Boolean = mutex.withLock { wrappersByIndex.size >= 500 }

    /**
     * Strictly greater than the cap, which only addAll can reach.
     */
    suspend fun isOutOfLimit(): Boolean = mutex.withLock { wrappersByIndex.size > 500 }
}
