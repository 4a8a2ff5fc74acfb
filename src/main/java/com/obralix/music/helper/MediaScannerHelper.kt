/*
 * Records media files that appear after a given time, saves them under one Paper key per kind, and
 * posts one notification per kind. scanNewMedia reads the paths the app already has, works out a
 * DATE_ADDED cutoff, queries MediaStore and hands the found paths to newMediaDetected.
 * newMediaDetected merges them into the saved list, drops entries whose files are gone, writes the
 * list back and posts the notification. clearAllNewMedia deletes a saved list and cancels its
 * notification. Type 1 means video (key "new_media_video", notification 1102) and type 2 means
 * audio (key "new_media_audio", notification 1103).
 */
package com.obralix.music.helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.MediaScanner
import com.obralix.music.data.models.videos.VideoEntity
import com.obralix.music.ui.main.v2.MainActivity2
import com.obralix.music.ui.video.VideoObserver
import com.obralix.music.ui.video.readVideos
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.CoroutineContexts
import com.obralix.music.utils.readSongsFromCursor
import com.utility.DebugLog
import com.utility.UtilsLib
import app.di.AppModule
import io.paperdb.Paper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File

object MediaScannerHelper {
    /**
     * Held by clearAllNewMedia and newMediaDetected, so a clear cannot fall between
     * newMediaDetected's read and write of a saved list; scanNewMedia and the getters do not take
     * it.
     */
    private val mutex = Mutex()

    @JvmStatic
    fun clearAllNewMedia(context: Context?, type: Int?) {
        context?.applicationContext?.let { ctx ->
            GlobalScope.launch(CoroutineContexts.mainContext) {
                mutex.withLock {
                    when (type) {
                        1 -> {
                            Paper.book().delete("new_media_video")
                            NotificationManagerCompat.from(ctx)
                                .cancel(1102)
                        }
                        2 -> {
                            Paper.book().delete("new_media_audio")
                            NotificationManagerCompat.from(ctx)
                                .cancel(1103)
                        }
                        else -> {
                            Paper.book().delete("new_media_audio")
                            Paper.book().delete("new_media_video")
                            NotificationManagerCompat.from(ctx)
                                .cancel(1102)
                            NotificationManagerCompat.from(ctx)
                                .cancel(1103)
                        }
                    }
                }
            }
        }
    }

    private fun createMediaScannerChannel(context: Context) {
        // Channels exist only from Android O, so older versions skip this; it runs before each
        // notify so the "media_scanner" channel exists when it is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(context)
            // The id of the channel.
            val id = "media_scanner"
            // The user-visible name of the channel.
            val name = "Music media scanner"
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Creation is skipped when the channel already exists.
            if (notificationManager.getNotificationChannel(id) == null) {
                val channel = NotificationChannel(id, name, importance)
                channel.enableVibration(true)
                channel.enableLights(true)
                channel.setShowBadge(true)
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    @JvmStatic
    fun getNewMediaList(type: Int): List<MediaScanner> {
        // Only type 1 reads the video list; every other value reads the audio list. A missing key
        // gives an empty list.
        return if (type == 1)
            (Paper.book().read<List<MediaScanner>>("new_media_video")
                ?: mutableListOf())
        else Paper.book().read<List<MediaScanner>>("new_media_audio") ?: mutableListOf()
    }
    @JvmStatic
    fun getNewMediaPaths(type: Int): List<String> {
        // Same as getExistingNewMediaPaths with the file-existence check on.
        return getExistingNewMediaPaths(type)
    }
    @JvmStatic
    fun getExistingNewMediaPaths(type: Int, mustExists: Boolean = true): List<String> {
        // With mustExists false, every saved path is returned; with true, only paths whose file
        // exists at call time are kept, in saved order.
        return getNewMediaList(type).mapNotNull {
                    if (mustExists) {
                        if (File(it.path).exists()) it
                        else null
                    } else it
                }.map { it.path }
    }

    private fun buildNewMediaIntent(context: Context, type: Int): PendingIntent {
        val i = Intent(context, MainActivity2::class.java)
        // Intents that differ only in extras count as equal when PendingIntents are matched, so
        // this timestamp action keeps the intent from matching an earlier one with request code 0.
        i.action = System.currentTimeMillis().toString()
        // Type 1 sets the video extra; any other type sets the audio extra. The value is a
        // timestamp string.
        if (type == 1) {
            i.putExtra("action_open_new_video_scanned", System.currentTimeMillis().toString())
        } else {
            i.putExtra("action_open_new_audio_scanned", System.currentTimeMillis().toString())
        }
        // NEW_TASK is needed to start the activity from outside an activity context; SINGLE_TOP
        // with CLEAR_TOP brings an existing MainActivity2 to the top instead of stacking a new
        // one.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return PendingIntent.getActivity(context, 0, i, MusicUtils.getPendingIntentFlags())
    }

    /**
     * Returns the frame closest to 1 second in (1 * 1000000 microseconds). Any exception is logged
     * and gives null, and the retriever is released in every case.
     */
    private fun retrieveVideoFrame(path: String?): Bitmap? {
        var bitmap: Bitmap? = null
        var retriever: MediaMetadataRetriever? = null
        try {
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(path)
            //get the frame of the video closest to 1 second
            bitmap = retriever.getFrameAtTime(1 * 1000000.toLong(), MediaMetadataRetriever.OPTION_CLOSEST)
        } catch (ex: Exception) {
            DebugLog.loge("MediaRetriever Exception: " + ex.message)
        } finally {
            retriever?.release()
        }
        return bitmap
    }

    fun newMediaDetected(
            context: Context?,
            paths: List<String>,
            isAudio: Boolean,
            mediaPathsInDB: List<String> = emptyList()
    ) {
        context?.applicationContext?.let { ctx ->
            GlobalScope.launch(CoroutineContexts.mainContext) {
                mutex.withLock {
                    // Waits one second while holding the lock, so later calls queue behind this
                    // one.
                    delay(1000)
                    // Paper is initialised with the application context before the saved list is
                    // read.
                    Paper.init(ctx)
                    val storeKey = if (isAudio) "new_media_audio" else "new_media_video"
                    val mediaScannerList = (Paper.book()
                            .read<List<MediaScanner>>(storeKey) ?: mutableListOf()).toMutableSet()
                    val type = if (isAudio) 2 else 1
                    // Set only when at least one path is missing from mediaPathsInDB. If paths is
                    // empty or every path is already known, the list is still pruned and written
                    // back, but nothing is posted.
                    var needShowNoti = false
                    paths.forEach { path ->
                        if (!mediaPathsInDB.contains(path)) {
                            val file = File(path)
                            mediaScannerList.add(
                                    MediaScanner(
                                            file.name,
                                            path,
                                            file.lastModified(),
                                            type
                                    )
                            )
                            needShowNoti = true
                        } else {
                            DebugLog.loge("\nThis video has been added to DB, do not need notify. \nPath: $path")
                        }
                    }
                    // Prunes entries whose file no longer exists, old ones included. Example:
                    // saved [a, b], b was deleted and new path c arrives, so [a, c] is written and
                    // the notification counts 2.
                    val existingList = mediaScannerList.mapNotNull {
                        if (File(it.path).exists()) it
                        else null
                    }
                    Paper.book().write(storeKey, existingList)
                    if (needShowNoti) {
                        // The notification lists the whole pruned saved list, not only the paths
                        // found in this call.
                        if (isAudio) showAudioMediaScannerNotification(ctx, existingList)
                        else showVideoMediaScannerNotification(ctx, existingList)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun scanNewMedia(context: Context?, timestamp: Long, isAudio: Boolean) {
        context?.applicationContext?.let { ctx ->
            GlobalScope.launch(CoroutineContexts.mainContext) {
                val existingPaths  = if(isAudio) {
                    AppModule.getInstance().getOrInitDaoHelper(ctx).allSongInSongTable.map { it.data }
                } else {
                    AppModule.getInstance().videoDb.getAllVideos().map { it.data }
                }
                val dateAddedQuery = if(isAudio) {
                    // Audio cutoff is the timestamp in seconds minus 2, e.g. 1,700,000,000,500 ms
                    // gives 1,699,999,998.
                    timestamp / 1000 - 2
                } else {
                    // Sorted newest first, this takes the newest dateAdded that is earlier than
                    // now, skipping values dated in the future. If there is none, it falls back to
                    // the audio formula.
                    AppModule.getInstance().videoDb.getVideoPage().sortedBy { it.dateAdded }.reversed().firstOrNull {
                        it.dateAdded.toSeconds()  < System.currentTimeMillis() / 1000
                    }?.dateAdded?.toSeconds() ?: timestamp / 1000 - 2
                }
                // Used only in log messages.
                val dateAddedQueryStr = UtilsLib.getDateTime(dateAddedQuery * 1000, "yyyy/MM/dd HH:mm:ss")
                delay(1000)
                if (isAudio) {
                    val muri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    val projection = MusicScanner.getSongProjection()
                    // The filter is "_size > 0", plus "is_trashed = 0" above Android Q, plus a
                    // strict DATE_ADDED bound, e.g. "_size > 0 AND is_trashed = 0 AND date_added >
                    // 1699999998".
                    val whereQuery = (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        "_size > 0" + " AND is_trashed = 0"
                    } else {
                        "_size > 0"
                    }) + " AND " + MediaStore.MediaColumns.DATE_ADDED + " > " + dateAddedQuery
                    DebugLog.logd("where audio query: $whereQuery")
                    val mCursor = ctx.contentResolver?.query(muri, projection, whereQuery, null, null)
                    var isFound = false
                    mCursor?.let { cursor ->
                        readSongsFromCursor(mutableListOf(), cursor).let { result ->
                            if (result.isNotEmpty()) {
                                isFound = true
                                DebugLog.loge("FOUND ${result.size} new songs, timestamp = $timestamp, dateAddedQuery: $dateAddedQueryStr")
                                val newPaths = result.map { it.data }
                                // The notification step runs before the songs are saved;
                                // existingPaths was read earlier, so saving does not hide these
                                // paths.
                                newMediaDetected(ctx, newPaths, true, existingPaths)
                                AppModule.getInstance().getOrInitDaoHelper(context).saveSongs(result)
                            }
                        }
                    }
                    // Reached when the cursor is null or when it yields no songs.
                    if (!isFound) {
                        DebugLog.loge("mCursor audio = NULL, timestamp = $timestamp, dateAddedQuery: $dateAddedQueryStr")
                    }
                } else {
                    // in these platforms, it will use a new API that's below
                    val muri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStore.Video.Media.getContentUri("external")
                    } else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    // From Android Q the video URI comes from getContentUri("external"); older
                    // versions use EXTERNAL_CONTENT_URI.
                    val projection = VideoObserver.projection
                    // Built step by step: "is_pending = 0" is added above Android P, "is_trashed =
                    // 0" above Android Q, then the same strict DATE_ADDED bound as audio.
                    var whereQuery = "_size > 0"
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        whereQuery = "$whereQuery AND is_pending = 0"
                    }
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        whereQuery = "$whereQuery AND is_trashed = 0"
                    }
                    whereQuery = whereQuery + " AND " + MediaStore.MediaColumns.DATE_ADDED + " > " + dateAddedQuery
                    DebugLog.logd("where video query: $whereQuery")
                    val mCursor = ctx.contentResolver?.query(muri, projection, whereQuery, null, null)
                    var isFound = false
                    mCursor?.let { cursor ->
                        mutableListOf<VideoEntity>().readVideos(cursor).let { result ->
                            if (result.isNotEmpty()) {
                                isFound = true
                                DebugLog.loge("FOUND ${result.size} new videos, dateAddedQuery: $dateAddedQueryStr")
                                val newPaths = result.map { it.data }
                                // Same order as audio: the notification step runs first, then the
                                // rows are loaded into videoDb.
                                newMediaDetected(ctx, newPaths, false, existingPaths)
                                AppModule.getInstance().videoDb.loadVideos(result.toMutableList())
                            }
                        }
                    }
                    // Reached when the cursor is null or when it yields no videos.
                    if (!isFound) {
                        DebugLog.loge("mCursor video = NULL, timestamp = $timestamp, dateAddedQuery: $dateAddedQueryStr")
                    }
                }
            }
        }
    }

    // Values above Int.MAX_VALUE are taken as milliseconds and turned into seconds
    private fun Long.toSeconds() = if(this > Int.MAX_VALUE) {
        // Example: 1,700,000,000,000 becomes 1,700,000,000, while a seconds value such as
        // 1,700,000,000 is at most Int.MAX_VALUE (2,147,483,647) and is kept.
        this / 1000
    } else {
        this
    }

    private fun showAudioMediaScannerNotification(context: Context, mediaPaths: List<MediaScanner>) {
        DebugLog.logi("showAudioMediaScannerNotification")
        // When notifications are disabled nothing is posted, but the saved list stays as written.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            val betterStyle = NotificationCompat.Builder(context, "media_scanner")
            // In the normal right order should be size, allNames (less than 3 names)
            val size = mediaPaths.size
            // Reversed so the most recently stored entries come first, capped at three names.
            // Example: five entries a..e give the plural title formatted with "5" and the content
            // "e, d, c ...".
            val allNames = mediaPaths.reversed().let {
                if (size > 3) {
                    it.subList(0, 3)
                } else {
                    it
                }
            }.map { it.name }
            // Exactly one entry uses the singular string.
            val title = if (size > 1) {
                val msg = context.getString(R.string.msg_new_audios_added)
                String.format(msg, size.toString())
            } else {
                context.getString(R.string.msg_new_audio_added)
            }
            var content = TextUtils.join(", ", allNames)
            if (size > 3) {
                content = "$content ..."
            }

            // The same PendingIntent serves as the tap target and as the "play now" action.
            val intent = buildNewMediaIntent(context, 2)
            betterStyle.setContentTitle(title)
            betterStyle.setContentText(content)
            betterStyle.setStyle(NotificationCompat.BigTextStyle().bigText(content))
            betterStyle.setContentIntent(intent)
            betterStyle.setSmallIcon(R.drawable.ic_notification)
            betterStyle.setGroup("action_open_new_audio_scanned")
            betterStyle.addAction(
                    NotificationCompat.Action(
                            R.drawable.ic_play_menu,
                            context.getString(R.string.action_play_now),
                            intent
                    )
            )
            betterStyle.setAutoCancel(true)
            createMediaScannerChannel(context)
            // Id 1103 replaces any earlier audio notification and is the id clearAllNewMedia
            // cancels for audio.
            NotificationManagerCompat.from(context).notify(
                1103, betterStyle.build()
            )
        }
    }

    private fun showVideoMediaScannerNotification(context: Context, mediaPaths: List<MediaScanner>) {
        DebugLog.logi("showVideoMediaScannerNotification")
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // The last entry is the most recently stored one, which is also the first name shown,
            // so its frame becomes the large icon.
            val path: String = mediaPaths.last().path
            val betterStyle = NotificationCompat.Builder(context, "media_scanner")
            val size = mediaPaths.size
            // In the normal right order should be size, allNames (less than 3 names)
            val allNames = mediaPaths.reversed().let {
                if (size > 3) {
                    it.subList(0, 3)
                } else {
                    it
                }
            }.map { it.name }
            val title = if (size > 1) {
                val msg = context.getString(R.string.msg_new_videos_added)
                String.format(msg, size.toString())
            } else {
                context.getString(R.string.msg_new_video_added)
            }
            var content = TextUtils.join(", ", allNames)
            if (size > 3) {
                content = "$content ..."
            }
            // A null frame leaves the notification without a large icon.
            val videoFrame: Bitmap? = retrieveVideoFrame(path)
            val intent = buildNewMediaIntent(context, 1)
            betterStyle.setContentTitle(title)
            betterStyle.setContentText(content)
            betterStyle.setStyle(NotificationCompat.BigTextStyle().bigText(content))
            betterStyle.setContentIntent(intent)
            betterStyle.setSmallIcon(R.drawable.ic_video_notification)
            betterStyle.setLargeIcon(videoFrame)
            betterStyle.setGroup("action_open_new_video_scanned")
            betterStyle.addAction(
                    NotificationCompat.Action(
                            R.drawable.ic_play_video,
                            context.getString(R.string.action_play_now),
                            intent
                    )
            )
            betterStyle.setAutoCancel(true)
            createMediaScannerChannel(context)
            // Id 1102 replaces any earlier video notification and is the id clearAllNewMedia
            // cancels for video.
            NotificationManagerCompat.from(context).notify(
                1102, betterStyle.build()
            )
        }
    }

}
