/*
 * Keeps the local photo table in step with the device's MediaStore images while at least one
 * lifecycle owner is alive. The first owner's onCreate posts a load onto a private handler thread.
 * That load queries the images, keeps the cursor open, inserts the rows through photoDaoHelper and
 * registers a content observer on the cursor. Later change notifications reach
 * PhotoContentObserver.onChange, which cancels any earlier reload and starts a delayed re-query in
 * the scope of an active owner. runBatched holds notifications back while an action runs and
 * replays one afterwards; when the last owner is destroyed, the cursor is released on the handler
 * thread and that thread quits.
 */
package com.obralix.music.ui.photo

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.di.AppModule
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.photo.Photo
import com.utility.DebugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PhotoObserver private constructor() : DefaultLifecycleObserver {

    companion object {
        private var instance: PhotoObserver? = null

        /**
         * Once onDestroy has cleared instance, the next call builds a fresh object with a new
         * handler thread, because the old thread has quit.
         */
        fun getInstance(): PhotoObserver {
            return instance ?: PhotoObserver().also { instance = it }
        }
    }

    /**
     * Most shared state is read and written under synchronized(owners); an empty set means
     * observing has stopped or not yet begun.
     */
    private var owners = HashSet<LifecycleOwner>()

    /**
     * Opened once by loadPhotos on the handler thread and kept open so its notification uri can
     * deliver change callbacks; only onDestroy closes it.
     */
    private var cursor: Cursor? = null
    private var registered = false

    /**
     * Set when a change arrives during runBatched and read by the calling thread afterwards, so
     * both flags are volatile.
     */
    @Volatile
    private var pendingChange = false
    @Volatile
    private var suppressChanges = false
    private var pendingRunnable: Runnable? = null
    private val lock = Any()

    private val handlerThread = HandlerThread("PhotoContentObserver").apply { start() }
    private val handler = Handler(handlerThread.looper)

    private var loadJob: Job? = null
    inner class PhotoContentObserver(myHandler: Handler) : ContentObserver(myHandler) {

        private fun queryPhotos(context: Context): MutableList<Photo> {
            val tempList = mutableListOf<Photo>()
            val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                else MediaStore.Images.Media.EXTERNAL_CONTENT_URI

            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
            )

            // On API 30 and above, pending and trashed rows are both excluded; on API 29 only
            // pending rows are excluded; older versions use no filter.
            val selection = when {
                Build.VERSION.SDK_INT > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q -> "is_pending = 0 AND is_trashed = 0"
                Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> "is_pending = 0"
                else -> null
            }

            context.contentResolver.query(
                collection, projection, selection,
                null, null
            )?.let { cursor ->
                try {
                    cursor.use { PhotoCursorReader.loadPhotos(tempList, it) }
                } catch (e: Exception) {
                    DebugLog.loge(e)
                }
            }
            return tempList
        }

        fun clearPendingChange() {
            if (pendingChange) pendingChange = false
        }

        override fun onChange(selfChange: Boolean) {
            synchronized(owners) {
            if (owners.isEmpty()) return
            if (suppressChanges) {
                pendingChange = true
                return
            }
            // Each new notification cancels the previous job and restarts its 250 ms delay, so a
            // burst of changes ends in a single query.
            loadJob?.cancel()
            // Reload in the scope of the first owner that is still active
            owners.forEach { owner ->
                if (!owner.lifecycleScope.isActive) return@forEach
                loadJob = owner.lifecycleScope.launch(
                    Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler
                ) {
                    delay(250)
                    val application = BaseApplication.instance ?: return@launch
                    val photos = queryPhotos(application)
                    // A job cancelled while it was querying skips the insert, leaving it to the
                    // newer job.
                    if (isActive) {
                        AppModule.getInstance().photoDaoHelper.insertPhotos(photos)
                    }
                }
                // Returning after the first launch keeps at most one reload job, tied to the first
                // owner whose scope is still active.
                return
            }
            }
        }
    }

    private val observer: PhotoContentObserver by lazy { PhotoContentObserver(handler) }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        synchronized(owners) {
        // Only the first owner starts the initial load; owners added later just join the set.
        if (owners.isEmpty()) {
            postLoad()
        }
        owners.add(owner)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        synchronized(owners) {
        owners.remove(owner)
        if (owners.isEmpty()) {
            instance = null
            observer.clearPendingChange()
            // Drops any queued load or batched flush before posting the cleanup, so neither runs
            // after release.
            handler.removeCallbacksAndMessages(null)
            // Released on the handler thread, after a load already reading the cursor there.
            handler.post {
                if (registered) {
                    registered = false
                    cursor?.unregisterContentObserver(observer)
                }
                cursor?.close()
                cursor = null
            }
            // quitSafely still runs messages already queued, including the cleanup posted just
            // above, before the looper stops.
            handlerThread.quitSafely()
            loadJob?.cancel()
            loadJob = null
        }
        }
    }

    private fun postLoad() {
        handler.post { loadPhotos() }
    }

    private fun loadPhotos() {
        System.currentTimeMillis()
        if (cursor == null) {
            val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                else MediaStore.Images.Media.EXTERNAL_CONTENT_URI

            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
            )

            val selection = when {
                // Same filter as the reload query, but rows whose size is zero are also skipped
                // here.
                Build.VERSION.SDK_INT > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q -> "_size > 0 AND is_pending = 0 AND is_trashed = 0"
                Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> "_size > 0 AND is_pending = 0"
                else -> "_size > 0"
            }
            val queried = BaseApplication.instance?.run {
                contentResolver.run {
                    try {
                        // Ties the cursor to the collection uri, so an observer registered on it
                        // hears changes anywhere in the images collection.
                        query(collection, projection, selection, null, null)?.also { cursor ->
                            cursor.setNotificationUri(this, collection)
                        }
                    } catch (e: Exception) { null }
                }
            }
            synchronized(owners) {
                // If the last owner left during the query, the new cursor is closed here instead
                // of being stored.
                if (owners.isEmpty()) {
                    queried?.close()
                    return
                }
                cursor = queried
            }
        }

        cursor?.also { curs ->
            val photos = PhotoCursorReader.loadPhotos(mutableListOf(), curs)
            if (photos.isNotEmpty()) {
                AppModule.getInstance().photoDaoHelper.insertPhotos(photos)
            }
            synchronized(owners) {
                // Registers only if owners remain and this cursor is still the stored one;
                // otherwise onDestroy has already released it or will release it.
                if (owners.isEmpty() || cursor !== curs) return
                curs.registerContentObserver(observer)
                registered = true
            }
        }
    }

    private fun flushPendingChange() {
        pendingRunnable = null
        pendingChange = false
        observer.onChange(true)
    }

    // Holds back change notifications while action runs and replays a pending one afterwards
    fun runBatched(action: () -> Unit) {
        synchronized(lock) {
            suppressChanges = true
            action.invoke()
            suppressChanges = false
        }
        // Re-posting replaces any earlier flush, so several batches finishing within 200 ms end in
        // one reload.
        if (pendingChange) {
            pendingRunnable?.also(handler::removeCallbacks)
            pendingRunnable = Runnable { flushPendingChange() }.also {
                handler.postDelayed(it, 200)
            }
        }
    }
}
