/*
 * Keeps a local store of device videos in step with MediaStore while at least one lifecycle owner
 * is registered. The first owner's onCreate posts a load to a private handler thread, which opens
 * a cursor, saves the rows it reads and registers a content observer on it. The last owner's
 * onDestroy drops queued work, closes the cursor and stops the thread. Content changes are
 * debounced on that thread, then trigger an optional new-media scan and a fresh query on an
 * owner's lifecycle scope. The owners set serves as the lock for observer registration, the
 * refresh job and teardown.
 */
package com.obralix.music.ui.video

import android.annotation.SuppressLint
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
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.VideoEntity
import com.obralix.music.helper.MediaScannerHelper
import com.utility.DebugLog
import app.di.AppModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class VideoObserver : DefaultLifecycleObserver {

    /**
     * loadAndRegister, the content-change callbacks, the debounced refresh and the cursor cleanup
     * all run on this thread, one after another in posting order.
     */
    private val handlerThread = HandlerThread("VideoContentObserver").apply { start() }
    private val handler = Handler(handlerThread.looper)

    /**
     * Opened lazily by initCursor and set back to null when closed; loadVideos reads it on
     * whatever thread calls it.
     */
    private var cursor: Cursor? = null
    /**
     * True only while mVideoContentObserver is registered on cursor, so cleanup unregisters it at
     * most once.
     */
    private var observing = false

    private val owners = HashSet<LifecycleOwner>()
    private var job: Job? = null

    private val mVideoContentObserver: VideoContentObserver by lazy {
        VideoContentObserver(handler)
    }

    private fun initCursor() {
        if (cursor != null) return

        val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }

        // On API 29 and up pending items are excluded, and on API 30 and up trashed items are
        // excluded too.
        val selection = buildString {
            append("${MediaStore.Video.Media.SIZE} > 0")
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                append(" AND ${MediaStore.Video.Media.IS_PENDING} = 0")
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    append(" AND ${MediaStore.Video.Media.IS_TRASHED} = 0")
                }
            }
        }

        // The notification URI lets observers registered on the cursor hear of changes under
        // contentUri. A missing application instance or a failed query leaves cursor null.
        cursor = BaseApplication.getInstance()?.contentResolver?.let { resolver ->
            try {
                resolver.query(contentUri, projection, selection, null, null)
                    ?.also { it.setNotificationUri(resolver, contentUri) }
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Reads the cursor on the calling thread, saves any rows found and passes them to callback; an
     * unavailable cursor or no rows pass an empty list instead.
     */
    fun loadVideos(callback: (List<VideoEntity>) -> Unit) {
        if (cursor == null) {
            initCursor()
        }
        cursor?.let { cur ->
            mutableListOf<VideoEntity>().readVideos(cur).takeIf { it.isNotEmpty() }?.let { videos ->
                AppModule.getInstance().videoDb.saveVideos(videos)
                callback(videos)
            } ?: callback(emptyList())
        } ?: callback(emptyList())
    }

    private fun scheduleLoad() {
        handler.post { loadAndRegister() }
    }

    /**
     * First reads and saves the current rows, then decides under the owners lock whether to keep
     * and watch the cursor or release it.
     */
    private fun loadAndRegister() {
        if (cursor == null) initCursor()
        cursor?.let { cur ->
            mutableListOf<VideoEntity>().readVideos(cur).takeIf { it.isNotEmpty() }?.let { videos ->
                AppModule.getInstance().videoDb.saveVideos(videos)
            }
            // Runs on the handler thread. A cursor opened after the last owner left is closed
            // instead.
            synchronized(owners) {
                if (owners.isEmpty()) {
                    cur.close()
                    cursor = null
                    return
                }
                // From here on, changes under the cursor's notification URI reach onChange on the
                // handler thread.
                cur.registerContentObserver(mVideoContentObserver)
                observing = true
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        synchronized(owners) {
            // Because the post happens while the lock is held, the load's own owners check waits
            // until this owner has been added.
            if (owners.isEmpty()) scheduleLoad()
            owners.add(owner)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        synchronized(owners) {
        owners.remove(owner)
        if (owners.isEmpty()) {
            // The next getInstance call builds a new VideoObserver, since this one's thread is
            // being stopped.
            currentInstance = null
            mVideoContentObserver.clearPending()

            // Pending refreshes are dropped, then the cursor is released on the handler thread,
            // after a read already running there.
            handler.removeCallbacksAndMessages(null)
            handler.post {
                if (observing) {
                    observing = false
                    cursor?.unregisterContentObserver(mVideoContentObserver)
                }
                cursor?.close()
                cursor = null
            }
            // quitSafely still runs the cleanup just posted, because it is already due, and then
            // stops the looper.
            handlerThread.quitSafely()

            job?.cancel()
            job = null
        }
        }
    }

    inner class VideoContentObserver(private val myHandler: Handler) :
        ContentObserver(myHandler) {

        /**
         * Each change restarts this 2-second wait, so changes at 0, 1 and 2.5 s give a single
         * refresh at about 4.5 s.
         */
        private val delayMillis: Long = 2000L
        private var firstChangeTime: Long = 0L

        @Volatile
        private var pending = false

        private val runnableRefresh = Runnable {
            DebugLog.logi("VideoContentObserver - runnableRefresh")
            if (BaseApplication.getInstance() != null) {
                if (PreferenceHelper.getShowNotificationNewMedia(BaseApplication.getInstance())) {
                    //check new video added
                    MediaScannerHelper.scanNewMedia(
                        BaseApplication.getInstance(),
                        firstChangeTime,
                        false
                    )
                }
            }

            synchronized(owners) {
            if (owners.isEmpty()) return@Runnable

            // Only the newest refresh query is kept; a later change cancels the one before it.
            job?.cancel()
            // The job runs in any owner whose scope is still active; owners is a HashSet, so which
            // owner is picked is not fixed.
            owners.firstOrNull { it.lifecycleScope.isActive }?.let { lifecycleOwner ->
                job = lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    // The short delay lets a cancellation from a newer refresh land before the
                    // query starts.
                    delay(250)
                    val videos = queryMediaStore(BaseApplication.getInstance()!!)
                    // A job cancelled during the query does not save its result.
                    if (isActive) {
                        AppModule.getInstance().videoDb.saveVideos(videos)
                    }
                }
            }
            }
        }

        /**
         * Opens its own short-lived cursor, separate from the shared one, and closes it after
         * reading.
         */
        private fun queryMediaStore(context: Context): List<VideoEntity> {
            val results = mutableListOf<VideoEntity>()
            val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            // Same filter as initCursor: rows with size 0 are excluded on every API level.
            val selection = when {
                Build.VERSION.SDK_INT > Build.VERSION_CODES.Q -> "${MediaStore.Video.Media.SIZE} > 0" +
                        " AND ${MediaStore.Video.Media.IS_PENDING} = 0" +
                        " AND ${MediaStore.Video.Media.IS_TRASHED} = 0"

                Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> "${MediaStore.Video.Media.SIZE} > 0" +
                        " AND ${MediaStore.Video.Media.IS_PENDING} = 0"
                else -> "${MediaStore.Video.Media.SIZE} > 0"
            }
            val cursor = context.contentResolver.query(contentUri, projection, selection, null, null)
            if (cursor != null) {
                try {
                    cursor.use { results.readVideos(it) }
                } catch (e: Exception) {
                    DebugLog.loge(e)
                }
            }
            return results
        }

        fun clearPending() {
            if (pending) pending = false
        }

        override fun onChange(selfChange: Boolean) {
            // Recorded only on the first change this observer sees and kept after that; it is the
            // time handed to the new-media scan.
            if (firstChangeTime == 0L) {
                firstChangeTime = System.currentTimeMillis()
            }
            myHandler.removeCallbacks(runnableRefresh)
            myHandler.postDelayed(runnableRefresh, delayMillis)
        }
    }

    companion object {
        private var currentInstance: VideoObserver? = null
            get() {
                if (field == null) {
                    field = VideoObserver()
                }
                return field
            }

        @SuppressLint("InlinedApi")
        val projection = arrayOf(
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.RESOLUTION
        )

        /**
         * Never null, because the getter creates an instance on demand.
         */
        fun getInstance(): VideoObserver = currentInstance!!
    }
}
