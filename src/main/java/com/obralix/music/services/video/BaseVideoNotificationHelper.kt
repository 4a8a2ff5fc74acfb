/*
 * Runs the foreground notification for VideoService during video playback. attachService keeps the
 * service weakly and creates its channel. showNotification moves the service to the foreground at
 * once, using a bare placeholder until updateNotification has stored real content.
 * updateNotification then starts or stops the foreground state depending on playback and the
 * shouldUpdate flag. Subclasses build content in refresh and use the protected PendingIntent
 * factories for buttons, each routed through FirebasePendingLogger with VideoService as the
 * forward target. Every notification here uses id 2, and player state and queue position come from
 * the VideoPlayerManager singleton.
 */
package com.obralix.music.services.video

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.ServiceCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.videos.Video
import com.obralix.music.firebase.FirebasePendingLogger
import com.obralix.music.firebase.events.OpenAppFromEv
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoQueue
import com.obralix.music.utils.MusicUtils
import java.lang.ref.WeakReference

abstract class BaseVideoNotificationHelper {
    /**
     * The service is held weakly, so getService() may return null once it is gone.
     */
    private var serviceRef: WeakReference<VideoService>? = null
    /**
     * Set in attachService, or lazily in showNotification. stop dereferences it with !!, so stop
     * needs one of those calls to have run first.
     */
    private var notificationManager: NotificationManager? = null
    private var foregroundStarted = false
    /**
     * Last notification passed to updateNotification. While it is null, showNotification posts a
     * placeholder instead.
     */
    private var notification: Notification? = null
    /**
     * When false and nothing is playing, the next updateNotification drops the foreground state.
     * Any update that does not return early sets it back to true.
     */
    private var shouldUpdate = true
    /**
     * Set by stop and never cleared here, so subclasses can check it.
     */
    protected var isStopped = false
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Uses the same id 2 as notify and cancel, so foreground posts and plain posts replace each
     * other. On Q and later, the media-playback service type is declared.
     */
    private fun startForegroundCompat(service: VideoService, notif: Notification?) {
        if (notif == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(2, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            service.startForeground(2, notif)
        }
    }

    /**
     * Fallback that posts the stored notification without the foreground state. Any exception is
     * recorded and not rethrown.
     */
    private fun showNotificationSafely() {
        try {
            notification?.let { notificationManager?.notify(2, it) }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    fun attachService(service: VideoService) {
        // Reference comparison, so attaching the same service again skips replacing the reference
        // and the channel setup.
        if (service !== getService()) {
            serviceRef = WeakReference(service)
            notificationManager =
                service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ensureNotificationChannel(service, notificationManager!!)
            }
        }
    }

    protected fun getService(): VideoService? {
        return serviceRef?.get()
    }

    /**
     * Returns true only when a service is attached and its isFavorite accepts the video.
     */
    open fun isCurrentVideo(video: Video): Boolean {
        val service = getService()
        return service != null && service.isFavorite(video)
    }

    fun setShouldUpdate(shouldUpdate: Boolean) {
        this.shouldUpdate = shouldUpdate
    }

    /**
     * Needs an attached service because of the !! calls. The broadcast explicitly targets
     * FirebasePendingLogger and carries VideoService under FORWARD_TO plus the notification origin
     * under START_FROM.
     */
    protected open fun createBroadcastIntent(action: String, requestCode: Int): PendingIntent {
        val cn =
            ComponentName(getService()!!, FirebasePendingLogger::class.java)
        val intent = Intent(action)
        intent.component = cn
        intent.putExtra("FORWARD_TO", ComponentName(getService()!!, VideoService::class.java))
        intent.putExtra("START_FROM", OpenAppFromEv.VIDEO_NOTIFICATION.where)
        return PendingIntent.getBroadcast(getService(),
            requestCode, intent, MusicUtils.getPendingIntentFlags()
        )
    }

    protected val playerHelper: VideoPlayerManager.PlayerHelper
        get() = VideoPlayerManager.getInstance().playerHelper

    /**
     * Returns silently once the service has been collected, and does nothing below API 26.
     */
    fun showNotification() {
        val service = serviceRef?.get() ?: return

        // chỉ hỗ trợ O+ làm foreground notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With no content notification yet, a notification holding only the small icon on
            // default_music_notification is used, so startForeground is still called promptly.
            if (notification == null) {
                val nm =
                    notificationManager ?: (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).also {
                        notificationManager = it
                    }

                // The channel is created only when absent, so later calls leave it unchanged.
                if (nm.getNotificationChannel("default_music_notification") == null) {
                    val def =
                        NotificationChannel(
                            "default_music_notification",
                            "Default Music Player",
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                    def.setSound(null, null)
                    def.enableVibration(false)
                    def.enableLights(false)
                    def.setShowBadge(false)
                    nm.createNotificationChannel(def)
                }

                val builder = Notification.Builder(service, "default_music_notification")
                    .setSmallIcon(R.drawable.ic_notification)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Asks the system to show the foreground notification immediately instead of
                    // deferring it.
                    builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
                }
                try {
                    startForegroundCompat(service, builder.build())
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } else {
                try {
                    // If this fails, the same notification is posted with a plain notify so it
                    // still appears.
                    startForegroundCompat(service, notification)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    showNotificationSafely()
                    e.printStackTrace()
                }
                foregroundStarted = true
            }
        }
    }

    /**
     * The notification is stored before any checks, so showNotification and the fallback can use
     * it even when the foreground state is dropped.
     */
    open fun updateNotification(notification: Notification) {
        try {
            val service = getService()
            if (service != null) {
                this.notification = notification

                // Chỉ start/giữ foreground khi đang phát hoặc shouldUpdate true
                if (!VideoPlayerManager.getInstance().playerHelper.isPlaying() && !shouldUpdate) {
                    ServiceCompat.stopForeground(
                        service,
                        ServiceCompat.STOP_FOREGROUND_REMOVE
                    )
                    foregroundStarted = false
                    return
                }
                if (!VideoPlayerManager.getInstance().playerHelper.isPlaying() && !shouldUpdate) {
                    ServiceCompat.stopForeground(
                        service,
                        ServiceCompat.STOP_FOREGROUND_REMOVE,
                    )
                    foregroundStarted = false
                    return
                }

                // Playing, or flagged for update, so the foreground notification is started or
                // refreshed with the new content.
                startForegroundCompat(service, notification)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // If starting the foreground fails, the notification is still posted normally.
            showNotificationSafely()
        }
        // Also reached after an exception or when no service is attached, so both flags are set in
        // those cases too.
        foregroundStarted = true
        shouldUpdate = true
    }

    protected val playlist: VideoQueue
        get() = VideoPlayerManager.getInstance().queueManager

    protected open val subText: String
        get() = "\u2022 " + (playlist.position + 1) + "/" + playlist.videos.size

    abstract fun refresh()
    protected fun postOnMain(runnable: Runnable) {
        // Runs on the main looper whatever thread calls it.
        handler.post(runnable)
    }

    /**
     * Synchronized on the helper. It leaves the foreground only when a service is still attached,
     * but cancels id 2 in every case.
     */
    @Synchronized
    open fun stop() {
        isStopped = true
        val service = getService()
        if (service != null) {
            ServiceCompat.stopForeground(
                service,
                ServiceCompat.STOP_FOREGROUND_REMOVE
            )
        }
        notificationManager!!.cancel(2)
        foregroundStarted = false
    }

    /**
     * Each factory pairs a fixed action with its own request code: toggle 1, rewind 2, skip 3,
     * favorite 4, quit 5, back 10 s 6, favorites 7.
     */
    protected fun rewindIntent(): PendingIntent {
        return createBroadcastIntent("com.toh.mp3.music.player.Video.rewind", 2)
    }

    protected fun togglePauseIntent(): PendingIntent {
        return createBroadcastIntent("com.toh.mp3.music.player.Video.togglepause", 1)
    }

    protected fun skipIntent(): PendingIntent {
        return createBroadcastIntent("com.toh.mp3.music.player.Video.skip", 3)
    }

    protected fun addRemoveFavIntent(): PendingIntent {
        return createBroadcastIntent("com.toh.mp3.music.player.Video.addremovefav", 4)
    }

    protected fun pre10sIntent(): PendingIntent {
        return createBroadcastIntent("com.toh.mp3.music.player.Video.pre10s", 6)
    }

    protected fun quitIntent(): PendingIntent {
        return createBroadcastIntent("com.toh.mp3.music.player.Video.quitservice", 5)
    }

    protected fun favoritesIntent(): PendingIntent {
        return createBroadcastIntent("com.toh.mp3.music.player.Video.favorites", 7)
    }

    companion object {
        /**
         * A low-importance channel without lights, vibration or badge. It is created only when
         * missing, so an existing channel is left as it is.
         */
        fun ensureNotificationChannel(context: Context, nm: NotificationManager) {
            if (nm.getNotificationChannel("video playing notification") == null) {
                val channel = NotificationChannel(
                    "video playing notification",
                    "video playing notification",
                    NotificationManager.IMPORTANCE_LOW
                )
                channel.description =
                    context.getString(R.string.str_playing_notification_description)
                channel.enableLights(false)
                channel.enableVibration(false)
                channel.setShowBadge(false)
                nm.createNotificationChannel(channel)
            }
        }
    }
}
