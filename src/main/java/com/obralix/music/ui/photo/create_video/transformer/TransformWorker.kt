/*
 * Runs a WorkManager foreground job that turns a list of photo URIs, optional background audio and
 * an effect choice into a video file with Media3 Transformer, then registers the result with the
 * media store. doWork reads its inputs from the shared TransformerState singleton, hands them to
 * the inner TransformWork and blocks on waitLock until a listener callback sets waitDone.
 * TransformWork does image loading, composition building, export and progress polling on its own
 * HandlerThread, and posts listener callbacks to the main thread. There the worker republishes
 * them as WorkManager progress and local broadcasts. onStopped cancels the export and releases the
 * waiting doWork.
 */
package com.obralix.music.ui.photo.create_video.transformer

import analytics.AdsRemoteConfig
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.MediaCodecInfo
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Size
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.MediaItem
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.EncoderUtil
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.videos.Video
import com.obralix.music.helper.MediaScannerHelper
import com.obralix.music.ui.photo.merge_image.EffectType
import com.obralix.music.ui.photo.merge_image.MergeImageComposer
import com.obralix.music.ui.photo.merge_image.UriBitmapLoader
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.VideoUtils
import com.utility.DebugLog
import com.utility.files.MediaStoreUtils
import app.di.AppModule
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

/**
 * Acts as the TransformListener of its own TransformWork, so progress, completion and errors from
 * the export come back into the worker methods at the end of the class.
 */
class TransformWorker(
    val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams), TransformListener {
    companion object {
        /**
         * Used both to create the channel and to build the notification, so the two must stay the
         * same string.
         */
        const val NOTIFICATION_CHANNEL_ID = "CREATE_VIDEO_WORKER"
    }

    /**
     * Created on first access, which is in init, so the listener is set before doWork can start a
     * composition.
     */
    val mWork by lazy {
        TransformWork()
    }

    /**
     * doWork loops on this flag rather than on a single wait, so a notify that lands before doWork
     * starts waiting is not lost; it is only written inside synchronized(waitLock).
     */
    private var waitDone = false

    init {
        mWork.listener = this
        // Foreground is requested at construction, so the ongoing notification with its cancel
        // action appears before any work runs.
        setForegroundAsync(createForegroundInfo())
    }

    private fun ensureNotificationChannel() {
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once; later calls find it and change nothing.
        val channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)
        if (channel == null) {
            val notificationChannel =
                NotificationChannel(NOTIFICATION_CHANNEL_ID, "Create video task", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = "To create video from photos"
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(false)
            notificationChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    private fun createForegroundInfo(): ForegroundInfo {
        val title = applicationContext.getString(R.string.creating_video)
        val cancel = applicationContext.getString(R.string.cancel)
        val intent = Intent(context, CancelTransformReceiver::class.java).apply {
            action = "ACTION_TRANSFORM_CANCEL"
        }
        val pendingFlags: Int =
            MusicUtils.getPendingIntentFlags()
        // A fixed request code with the same intent makes each call resolve to the same
        // PendingIntent for the cancel action.
        val intentCancel: PendingIntent = PendingIntent.getBroadcast(context, 378456, intent, pendingFlags)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureNotificationChannel()
        }
        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(applicationContext.getString(R.string.video_is_being_created))
            .setSmallIcon(R.drawable.ic_notification)
            .setOngoing(true)
            .addAction(
                R.drawable.ic_close,
                cancel,
                intentCancel
            )
            .build()

        // From API 34 a foreground service type must be given, so the special-use type is passed
        // there. Both branches use the same notification id, so the notification is replaced
        // rather than duplicated.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundInfo(
                48375683,
                notification
            )
        } else {
            ForegroundInfo(
                48375683,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            )
        }
    }

    /**
     * Looks the finished video up first in the app's own video table by path. Failing that, it
     * queries MediaStore for the row whose DATA column equals the path, stores it in the table and
     * reads it back by id, so callers always get the stored form. Returns null for null arguments,
     * a null cursor, no readable row or any exception.
     */
    private fun queryVideo(context: Context?, path: String?): Video? {
        if (context == null || path == null)
            return null
        AppModule.getInstance().videoDb.getVideoByPath(path)?.let {
            return it
        }
        val videoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.ALBUM,
            MediaStore.MediaColumns.ARTIST,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.RESOLUTION
        )

        // The path is bound as a selection argument. From API 29 rows still pending are skipped,
        // and from API 30 trashed rows are skipped too, matching when those columns exist.
        var selection = "${MediaStore.MediaColumns.DATA} =? "
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            selection += " AND ${MediaStore.MediaColumns.IS_PENDING} = 0"
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                selection += " AND ${MediaStore.MediaColumns.IS_TRASHED} = 0"
            }
        }
        try {
            val cursor = context.contentResolver.query(
                videoUri,
                projection,
                selection,
                arrayOf(path),
                null
            ) ?: return null
            cursor.use {
                val entity = VideoUtils.readVideoFromCursor(it) ?: return null
                AppModule.getInstance().videoDb.insertOrReplace(entity)
                // Re-read after insertOrReplace so the returned Video is the table's copy rather
                // than the cursor entity.
                return AppModule.getInstance().videoDb.getVideo(entity.id)
            }
        } catch (e: Exception) {
            DebugLog.loge(e)
            return null
        }
    }

    /**
     * Holds the state of one export. Work runs on mTransformThread, callbacks to the listener go
     * through mMainHandler, and fields read from other threads are volatile or atomic.
     */
    inner class TransformWork {
        var listener: TransformListener? = null

        /**
         * Set on the transform thread, read by the poller and cleared by cancelExport from the
         * caller's thread, hence volatile.
         */
        @Volatile
        private var transformer: Transformer? = null
        private var effectType = 0
        private var outputFile: File? = null
        private var tempFile: File? = null
        private var polling = false
        private var editing = false
        private var outputSize: Size? = null

        @Volatile
        private var completed = false

        /**
         * 1 while a composition is starting, 3 after the export completes, 2 after it fails.
         */
        @Volatile
        var state = 0
        /**
         * Last Transformer percentage forwarded, 0 to 100; only larger values are reported, and it
         * is reset to 0 on error and cancel.
         */
        var progress = 0

        private var timeoutSec = 3L
        /**
         * Three seconds in microseconds, handed to MergeImageComposer as its interval.
         */
        private val timeoutUs = 3L * 1_000_000L
        /**
         * Reused by every poll; getProgress writes the current percentage into it.
         */
        private val progressHolder = ProgressHolder()
        /**
         * Monitor that doWork waits on and the completion, error and stop paths notify.
         */
        val waitLock = Object()
        private val ready = state < 2
        private val progressPoller = ProgressPoller()

        /**
         * Daemon thread started on first use of mTransformHandler. Composition, Transformer calls
         * and polling all run here, and it is quit when an export completes or fails, or on cancel
         * with no transformer.
         */
        private val mTransformThread by lazy {
            HandlerThread("TransformWork").apply {
                isDaemon = true
                start()
            }
        }
        private val mTransformHandler by lazy {
            Handler(mTransformThread.looper)
        }
        private val mMainHandler by lazy {
            Handler(Looper.getMainLooper())
        }

        /**
         * Checked between stages so a cancel during image loading stops before a Transformer is
         * built or started.
         */
        private val cancelled = AtomicBoolean(false)
        /**
         * Fair lock; cleanupCache also reads isLocked to skip a second concurrent cleanup.
         */
        private val lock = ReentrantLock(true)
        /**
         * Re-read on every access, once for encoder selection and once for an error report.
         */
        private val cpuModel: String?
            get() = ChipModelReader.getChipModel()
        /**
         * Falls back to 1280x720 when startComposition got no size.
         */
        private val defaultSize: Size
            get() = outputSize ?: Size(1280, 720)

        /**
         * Deletes the merge_image folder in the cache on a new thread. If another cleanup already
         * holds the lock this one returns at once instead of queuing, and delete errors are
         * ignored.
         */
        fun cleanupCache() {
            Thread {
                if (lock.isLocked) {
                    return@Thread
                }
                try {
                    lock.lock()
                    File(context.cacheDir, "merge_image").deleteRecursively()
                } catch (e: Exception) {
                } finally {
                    lock.unlock()
                }
            }.start()
        }

        /**
         * Fields are cleared on the calling thread before the background delete, so a later caller
         * finds null and the same files are not deleted twice.
         */
        fun deleteCacheDir() {
            val outputToDelete = outputFile
            val tempToDelete = tempFile
            outputFile = null
            tempFile = null
            Thread {
                try {
                    outputToDelete?.delete()
                    tempToDelete?.delete()
                } catch (e: Exception) {
                }
            }.start()
        }

        /**
         * The builder is created on the transform thread, so the listener callbacks below also run
         * there.
         */
        private fun createTransformerBuilder(context: Context): Transformer.Builder =
            Transformer.Builder(context)
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(
                        composition: Composition,
                        exportResult: ExportResult
                    ) {
                        super.onCompleted(composition, exportResult)
                        // On the transformer thread:
                        state = 3
                        completed = true
                        polling = false
                        outputFile = null
                        transformer = null
                        mMainHandler.post {
                            listener?.onTransformCompleted()
                        }
                        // quitSafely lets messages already due finish; removing callbacks then
                        // drops any later poller run.
                        mTransformThread.quitSafely()
                        mTransformHandler.removeCallbacksAndMessages(null)
                    }

                    override fun onError(
                        composition: Composition,
                        exportResult: ExportResult,
                        exportException: ExportException
                    ) {
                        super.onError(composition, exportResult, exportException)
                        // Wraps the export failure with the chip model and device model so the
                        // crash report shows which hardware failed.
                        val exception = IllegalStateException(
                            "Create video FAILED!",
                            Throwable("CpuModel: $cpuModel, Device: ${Build.MODEL}\n${exportException.message}", exportException)
                        )
                        DebugLog.loge(exception)
                        FirebaseCrashlytics.getInstance().recordException(exception)
                        // On the transformer thread:
                        state = 2
                        progress = 0
                        mMainHandler.post { listener?.onError(Exception(exportException)) }
                        mTransformHandler.removeCallbacksAndMessages(null)
                        mTransformThread.quitSafely()
                    }
                })

        /**
         * Runs on the caller's thread only long enough to reset completed, cancelled and state;
         * everything else is posted to the transform thread. Resetting cancelled first keeps an
         * earlier cancel from aborting this run.
         */
        fun startComposition(
            uriList: List<Uri>, outputFile: File, audioUri: Uri?,
            startAudioMs: Int?, effectType: Int,
            effectTypes: List<EffectType>,
            context: Context,
            size: Size?
        ) {
            completed = false
            cancelled.set(false)
            state = 1
            mTransformHandler.post {
                this.effectType = effectType
                outputSize = size
                var useSoftware = false
                val transformerBuilder = createTransformerBuilder(context)
                // The encoder factory is only customized when audio is present. Software encoding
                // is chosen when the remote config string contains the chip model, ignoring case:
                // config "abc1,xyz2" with chip "XYZ2" gives true.
                if (audioUri != null) {
                    cpuModel?.let { model ->
                        useSoftware = AdsRemoteConfig.getInstance().defaultControlMode
                            .lowercase(Locale.ROOT)
                            .contains(model.lowercase(Locale.ROOT))
                    }
                    DebugLog.loge("useSoftware = $useSoftware")
                    transformerBuilder.setEncoderFactory(
                        DefaultEncoderFactory.Builder(context)
                            .setVideoEncoderSelector { mimeType: String ->
                                val mCodecInfoList =
                                    EncoderUtil.getSupportedEncoders(mimeType)
                                val codecList = arrayListOf<MediaCodecInfo>()
                                val softList = arrayListOf<MediaCodecInfo>()
                                // Below API 29 the full list is returned on the first pass, before
                                // the hardware and software flags are read. With no encoders the
                                // loop never runs and an empty list is returned.
                                for (mci in mCodecInfoList) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                                        return@setVideoEncoderSelector mCodecInfoList
                                    if (mci.isHardwareAccelerated) codecList.add(mci)
                                    // A codec that is neither hardware-accelerated nor
                                    // software-only goes into neither list and is left out of the
                                    // result.
                                    if (mci.isSoftwareOnly) softList.add(mci)
                                }
                                if (useSoftware) {
                                    // With software preferred, only software codecs are offered
                                    // when any exist, otherwise the hardware ones. The default
                                    // path offers hardware codecs first, then software.
                                    return@setVideoEncoderSelector ImmutableList.copyOf(if (softList.isNotEmpty()) softList else codecList)
                                }
                                return@setVideoEncoderSelector ImmutableList.copyOf(codecList + softList)
                            }.build())
                }

                // createEditedMediaItemList calls this callback directly on the transform thread,
                // and only when at least one image loaded. Checking cancelled again stops a cancel
                // that came during loading.
                createEditedMediaItemList(uriList, effectTypes, context) { editedMediaItemList ->
                    if (cancelled.get()) {
                        return@createEditedMediaItemList
                    }
                    transformer = transformerBuilder.build()

                    var seq: EditedMediaItemSequence? = null
                    if (audioUri != null) {
                        // A start position clips the audio so it begins there. The audio sequence
                        // loops so it keeps playing for the whole image sequence in the
                        // two-sequence composition.
                        val mediaItem = startAudioMs?.let { position ->
                            MediaItem.Builder().setUri(audioUri)
                                .setClippingConfiguration(
                                    MediaItem.ClippingConfiguration.Builder()
                                        .setStartPositionMs(position.toLong()).build()
                                ).build()
                        } ?: MediaItem.Builder().setUri(audioUri).build()
                        val audioItem = EditedMediaItem.Builder(mediaItem).build()
                        seq = EditedMediaItemSequence.Builder(ImmutableList.of(audioItem)).setIsLooping(true).build()
                    }

                    val composition = if (seq != null) Composition.Builder(
                        EditedMediaItemSequence.Builder(editedMediaItemList).build(),
                        seq
                    ) else Composition.Builder(
                        EditedMediaItemSequence.Builder(editedMediaItemList).build()
                    )

                    // The output is created empty if missing and kept in tempFile, so cancel and
                    // error paths can delete it.
                    if (!outputFile.exists()) {
                        outputFile.createNewFile()
                    }
                    tempFile = outputFile
                    val file = outputFile.absolutePath
                    val compose = composition.build()
                    editing = false
                    // Compose:
                    transformer?.let {
                        it.start(compose, file)
                        mTransformHandler.removeCallbacks(progressPoller)
                        polling = true
                        mTransformHandler.postDelayed(progressPoller, 500)
                    }
                }
            }
        }

        fun cancelWork() {
            cancelExport()
        }

        /**
         * Sets cancelled first so the loader and callback stop at their next check. It then drops
         * every pending message, including the poller and a startComposition task not yet run. A
         * live Transformer is cancelled by a task on its own thread, which must run after the
         * messages are cleared. Without one, the thread is stopped and the files deleted directly.
         */
        fun cancelExport() {
            cancelled.set(true)
            mTransformHandler.removeCallbacksAndMessages(null)

            val currentTransformer = transformer
            if (currentTransformer != null) {
                transformer = null
                mTransformHandler.post {
                    currentTransformer.cancel()
                    deleteCacheDir()
                }
            } else {
                try {
                    mTransformThread.quit()
                    mTransformThread.interrupt()
                } catch (e: Exception) {
                }
                deleteCacheDir()
            }
            polling = false
            progress = 0
        }

        /**
         * Reschedules itself every 500 ms while a transformer exists. When getProgress returns
         * PROGRESS_STATE_NOT_STARTED it stops without rescheduling. In other states it keeps
         * polling but only reports a rise.
         */
        inner class ProgressPoller : Runnable {
            override fun run() {
                val current = transformer ?: return
                if (current.getProgress(progressHolder) != Transformer.PROGRESS_STATE_NOT_STARTED) {
                    val update = progressHolder.progress
                    if (progress < update) { // try report progress only if it greater last reported progress
                        progress = update
                        mMainHandler.post {
                            // Maps export progress 0 to 100 onto 20 to 100, leaving 0 to 20 for
                            // image loading: 50 becomes 50 * 0.8 + 20 = 60.
                            listener?.onProgress(update * 80f / 100f + 20)
                        }
                    }
                    mTransformHandler.postDelayed(this, 500)
                }
            }
        }

        /**
         * Loads the images at defaultSize, then builds one EditedMediaItem list with
         * MergeImageComposer and passes it to callback. Returns without calling callback when the
         * list is null, on cancel or when no image loaded.
         */
        private fun createEditedMediaItemList(
            imageUris: List<Uri>?, effects: List<EffectType>, context: Context,
            callback: (items: List<EditedMediaItem>) -> Unit
        ) {
            if (imageUris == null) return

            val width = defaultSize.width
            val height = defaultSize.height
            var lastUpdate = SystemClock.elapsedRealtime()
            editing = true
            val intervalUs = timeoutUs
            val size = defaultSize
            val composer =
                MergeImageComposer(
                    intervalUs,
                    androidx.media3.common.util.Size(size.width, size.height)
                )
            val uriList = UriBitmapLoader.loadImages(
                context, imageUris,
                width, height, cancelled
            ) { progress: Float ->
                if (progress < 0) {
                    mMainHandler.post { listener?.onError(Exception("has an error when parse data")) }
                    return@loadImages
                }
                if (cancelled.get())
                    return@loadImages
                val now = SystemClock.elapsedRealtime()
                // Loading progress is forwarded at most once per second and multiplied by 20, so a
                // reported 0.5 becomes 10.
                if (now - lastUpdate > 1000) {
                    lastUpdate = now
                    mMainHandler.post { listener?.onProgress(progress * 20) }
                }
            }
            if (cancelled.get())
                return
            // Waits until the composer lock is free
            synchronized(MergeImageComposer.lock) {
            }
            // No usable image: the output files are deleted, an error is posted and the thread is
            // quit, so callback never runs.
            if (uriList.isEmpty()) {
                editing = false
                val tempToDelete = tempFile
                val outputToDelete = outputFile
                tempFile = null
                outputFile = null
                Thread {
                    try {
                        tempToDelete?.delete()
                        outputToDelete?.delete()
                    } catch (e: Exception) {
                    }
                }.start()
                mMainHandler.post { listener?.onError(Exception("Empty valid image")) }
                mTransformThread.quitSafely()
                return
            }
            val typeIndex = effectType
            // 6 uses the per-image effects list; 1 to 5 pick one effect for all images; any other
            // value, including 0, gives NONE.
            if (typeIndex == 6) {
                callback(composer.buildItemsWithTypes(uriList, effects))
            } else {
                val type: EffectType = when (typeIndex) {
                    1 -> EffectType.ZOOM_IN
                    2 -> EffectType.ROTATE
                    3 -> EffectType.SLIDE_LEFT
                    4 -> EffectType.SLIDE_RIGHT
                    5 -> EffectType.FADE
                    else -> {
                        EffectType.NONE
                    }
                }
                callback(composer.buildItems(type, uriList))
            }
        }
    }

    /**
     * Below API 31 returns the prebuilt notification in an already completed future. RestrictedApi
     * is suppressed because SettableFuture is internal to WorkManager.
     */
    @SuppressLint("RestrictedApi")
    override fun getForegroundInfoAsync(): ListenableFuture<ForegroundInfo> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return super.getForegroundInfoAsync()
        }
        val future = SettableFuture.create<ForegroundInfo>()
        future.set(createForegroundInfo())
        return future
    }

    /**
     * Runs on a WorkManager background thread. A missing URI list, output file or effects list
     * broadcasts an error, clears TransformerState and fails. The count value is passed on as the
     * effect type index. After startComposition it blocks until waitDone is set.
     */
    override fun doWork(): Result {
        fun returnFail(): Result {
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(
                    Intent("ACTION_TRANSFORM_ERROR")
                )
            TransformerState.INSTANCE.clear()
            return Result.failure()
        }
        val imagePaths = TransformerState.INSTANCE.uris ?: return returnFail()
        val outputFile = TransformerState.INSTANCE.outputFile ?: return returnFail()
        val audioUri: Uri? = TransformerState.INSTANCE.uri
        val startPositionMs: Int? = TransformerState.INSTANCE.index
        val gap: Int = TransformerState.INSTANCE.count
        val effects: List<EffectType> = TransformerState.INSTANCE.effects ?: return returnFail()
        val size: Size? = TransformerState.INSTANCE.size
        mWork.startComposition(
            imagePaths, outputFile,
            audioUri, startPositionMs, gap,
            effects, context, size
        )
        try {
            synchronized(mWork.waitLock) {
                while (!waitDone) {
                    mWork.waitLock.wait()
                }
            }
        } catch (e: Exception) {
        }
        // Reached once the wait ends, including after onError or onStopped; the real outcome
        // reaches the app through the broadcasts.
        return Result.success()
    }

    /**
     * Runs on the main thread and publishes the same 0 to 100 value both as WorkManager progress
     * data and as a local broadcast.
     */
    override fun onProgress(progress: Float) {
        setProgressAsync(
            Data.Builder()
                .putFloat("EXTRA_PROGRESS", progress)
                .build()
        )

        LocalBroadcastManager.getInstance(context).run {
            sendBroadcast(
                Intent("ACTION_TRANSFORM_PROGRESS").apply {
                    putExtra("EXTRA_PROGRESS", progress)
                }
            )
        }
    }

    /**
     * A positive duration is taken as a playable file. It is then scanned and added to the media
     * store, and the callback looks up the Video and broadcasts it with the completion action.
     * Otherwise an error is broadcast and the file deleted. Either way doWork is released and the
     * merge cache cleaned.
     */
    override fun onTransformCompleted() {
        TransformerState.INSTANCE.outputFile?.absolutePath?.let { outputFile ->
            val durationMs = VideoUtils.getVideoDuration(outputFile)
            if (durationMs > 0) {
                MediaScannerHelper.newMediaDetected(
                    context,
                    listOf(outputFile),
                    false
                )
                VideoUtils.addVideoFileToMediaStore(
                    context, outputFile,
                    TransformerState.INSTANCE.size
                ) {
                    val video = queryVideo(this@TransformWorker.context, outputFile)
                    if (video != null) {
                        LocalBroadcastManager.getInstance(context).run {
                            sendBroadcast(
                                Intent("ACTION_TRANSFORM_COMPLETE").apply {
                                    putExtra("EXTRA_VIDEO", video)
                                }
                            )
                        }
                    }
                    MediaStoreUtils.addToMediaStore(context, Uri.fromFile(File(outputFile)))
                }
            } else {
                LocalBroadcastManager.getInstance(context).run {
                    sendBroadcast(Intent("ACTION_TRANSFORM_ERROR"))
                }
                try {
                    TransformerState.INSTANCE.outputFile?.delete()
                } catch (e: Exception) {
                }
            }
        }
        synchronized(mWork.waitLock) {
            waitDone = true
            mWork.waitLock.notify()
        }
        mWork.cleanupCache()
    }

    /**
     * Releases doWork first, then removes the merge cache and output files, clears the shared
     * inputs and broadcasts the error.
     */
    override fun onError(exportException: Exception) {
        synchronized(mWork.waitLock) {
            waitDone = true
            mWork.waitLock.notify()
        }
        mWork.cleanupCache()
        mWork.deleteCacheDir()
        TransformerState.INSTANCE.clear()

        LocalBroadcastManager.getInstance(context).run {
            sendBroadcast(Intent("ACTION_TRANSFORM_ERROR"))
        }
    }

    /**
     * Cancels the export before releasing the wait, so doWork returns only after cancellation has
     * begun.
     */
    override fun onStopped() {
        mWork.cancelWork()
        super.onStopped()
        synchronized(mWork.waitLock) {
            waitDone = true
            try {
                mWork.waitLock.notify()
            } catch (e: Exception) {
                DebugLog.loge(e)
            }
        }
    }
}
