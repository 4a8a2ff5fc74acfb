/*
 * Shows video playback as a standard media-style notification built from NotificationCompat
 * templates. refresh() works out the duration text, the play/pause icon, the tap intent and the
 * image size. It then calls loadArtwork through postOnMain, which cancels the previous Glide load
 * and loads the video's data into a BitmapNotificationTarget. When the load succeeds or fails, the
 * target starts a thread that builds a notification with five actions and a MediaStyle tied to the
 * service's media session. The finished builder goes back through postOnMain, is built there and
 * is passed to updateNotification. durationText is written by refresh and read later on the
 * builder thread.
 */
package com.obralix.music.services.video

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.videos.Video
import com.obralix.music.firebase.events.OpenAppFromEv
import com.obralix.music.ui.main.MainActivity
import com.obralix.music.utils.MusicUtils
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import locale.LocaleManager
import app.media.IntervalPreferences

class StandardVideoNotification : BaseVideoNotificationHelper() {
    /**
     * The Glide load still in progress, cleared at the start of each loadArtwork. Unlike the
     * custom variant, it is not reset to null when a load finishes.
     */
    private var target: SimpleTarget<Bitmap?>? = null
    /**
     * The readable duration from the latest refresh. The builder reads it when it runs, so a
     * refresh made while a build is pending can change the text shown.
     */
    private var durationText: String? = ""

    /* Class to load the bitmap and then start building the notification */
    private inner class BitmapNotificationTarget(
        val size: Int,
        val playPauseIcon: Int,
        val video: Video,
        val closeIcon: Int,
        val closeText: Int,
        val pendingIntent: PendingIntent?,
        val isPlaying: Boolean
    ) :
        SimpleTarget<Bitmap?>(size, size) {
        /**
         * The notification is built only when the service still exists, and otherwise this load
         * produces nothing. Both callbacks pass color 0.
         */
        override fun onResourceReady(bitmap: Bitmap?, transition: GlideAnimation<in Bitmap?>?) {
            if (getService() != null) {
                startBuilding(bitmap, 0)
            }
        }

        override fun onLoadFailed(exception: Exception?, errorDrawable: Drawable?) {
            if (getService() != null) {
                startBuilding(null, 0)
            }
        }

        /**
         * Moves the building off the Glide callback thread onto a new thread.
         */
        fun startBuilding(bitmap: Bitmap?, color: Int) {
            val thread = Thread { buildNotification(bitmap, color) }
            thread.start()
        }

        private fun buildNotification(bitmap: Bitmap?, color: Int) {
            if (getService() == null) {
                return
            }
            // The large icon falls back to the default bitmap when the load failed.
            val artwork = bitmap ?: VideoService.loadDefaultBitmap()

            // Play, pause, next and previous actions:
            val playPause = NotificationCompat.Action(
                playPauseIcon,
                getService()!!.getString(R.string.str_action_play_pause),
                togglePauseIntent()
            )
            val previous = NotificationCompat.Action(
                R.drawable.ic_noti_previous,
                getService()!!.getString(R.string.str_action_previous),
                rewindIntent()
            )
            val next = NotificationCompat.Action(
                R.drawable.ic_noti_next,
                getService()!!.getString(R.string.str_action_next),
                skipIntent()
            )
            // Shows the filled favorite icon when isCurrentVideo returns true for this video.
            val favoriteIcon =
                if (isCurrentVideo(video)) R.drawable.ic_noti_favorite else R.drawable.ic_noti_favorite_default
            val favorite = NotificationCompat.Action(
                favoriteIcon,
                getService()!!.getString(R.string.str_add_to_favorite),
                favoritesIntent()
            )
            val close = NotificationCompat.Action(
                closeIcon,
                getService()!!.getString(closeText),
                quitIntent()
            )
            // Build the notification:
            val builder = NotificationCompat.Builder(
                getService()!!,
                "video playing notification"
            )
                .setSmallIcon(R.drawable.ic_video_notification)
                .setLargeIcon(artwork)
                .setContentIntent(pendingIntent)
                .setContentTitle(video.displayName)
                .setContentText(durationText)
                .setSubText(subText)
                .setOngoing(isPlaying)
                .setShowWhen(false)
                .addAction(favorite)
                .addAction(previous)
                .addAction(playPause)
                .addAction(next)
                .addAction(close) // Extend the notification into a media style notification:
            // Any exception from setting MediaStyle is ignored, so the notification is still
            // posted as a plain one with the same actions.
            try {
                builder.setStyle(
                    androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(getService()?.mediaSession?.sessionToken)
                        .setShowActionsInCompactView(1, 2, 3, 4, 5)
                ).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            } catch (exception: Exception) {
            }
            // On Android O and below, when the colored-notification preference is on, the builder
            // color is set from color. Both callers pass 0 for color.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                if (IntervalPreferences.getInstance(getService()!!).isColoredNotification) {
                    builder.setSmallIcon(R.drawable.ic_video_notification)
                    builder.color = color
                }
            }
            // On Android 12 and later, this asks the system to show the notification at once
            // instead of deferring foreground-service notifications.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.foregroundServiceBehavior = NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
            }
            // A stop that came during the image load drops this update before anything is posted.
            if (isStopped) {
                return
            }
            // Start the notification:
            postOnMain { postNotification(builder) }
        }

        /**
         * Runs on the main-thread path used by postOnMain, so build() and updateNotification
         * happen there.
         */
        private fun postNotification(builder: NotificationCompat.Builder) {
            val notification = builder.build()
            updateNotification(notification)
        }
    }

    /* Load the artwork (async), then create and start the notification builder */
    private fun loadArtwork(
        video: Video,
        targetSize: Int,
        playPauseIcon: Int,
        closeIcon: Int,
        closeText: Int,
        pendingIntent: PendingIntent?,
        isPlaying: Boolean
    ) {
        // Cancels the previous load so only the newest request builds a notification.
        if (target != null) {
            Glide.clear(target)
        }
        target = Glide.with(getService())
            .load(video.data).asBitmap()
            .into(
                BitmapNotificationTarget(
                    targetSize,
                    playPauseIcon,
                    video,
                    closeIcon,
                    closeText,
                    pendingIntent,
                    isPlaying
                )
            )
    }

    /* Create and start the notification builder */
    @Synchronized
    override fun refresh() {
        // Synchronized on this instance. With no service or an empty playlist it returns without
        // changing the notification shown.
        if (getService() == null || playlist.videos.isEmpty()) {
            return
        }
        isStopped = false
        try {
            // A null current video ends the refresh quietly.
            val video = playlist.currentVideo ?: return
            val playing = playerHelper.isPlaying

            // Update the notification content
            val duration = MusicUtils.convertToReadableTime(video.duration.toLong())
            durationText = duration
            val playPauseIcon: Int
            playPauseIcon = if (playing) {
                R.drawable.ic_noti_pause
            } else {
                R.drawable.ic_noti_play
            }

            val intent = Intent(getService(), LocaleManager.getMainActivityClass())
            intent.putExtra(MainActivity.openVideoPlayerKey, System.currentTimeMillis().toString())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("START_FROM", OpenAppFromEv.VIDEO_NOTIFICATION.where)

            // Fixed request code 9322 with FLAG_UPDATE_CURRENT, so each refresh refreshes the
            // timestamp extra in the same PendingIntent. On Android 12 and later FLAG_IMMUTABLE is
            // also required.
            @SuppressLint("UnspecifiedImmutableFlag") val clickPendingIntent =
                PendingIntent.getActivity(
                    getService(),
                    9322,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                )
            val action = "com.toh.mp3.music.player.Video.quitservice"
            val serviceName = ComponentName(getService()!!, VideoService::class.java)
            val intentBackPress = Intent(action)
            intentBackPress.component = serviceName
            val backPendingIntent =
                PendingIntent.getService(getService(), 0, intentBackPress, MusicUtils.getPendingIntentFlags())

            // This size is used as both sides of the square Glide target.
            val notificationWidth = getService()!!.getResources().getDimensionPixelSize(
                R.dimen.notification_big_image_size
            )
            val finalPlayPauseIcon = playPauseIcon
            val finalPlaying = playing
            // Glide's into() must be called on the main thread, so the load is started through
            // postOnMain.
            postOnMain {
                loadArtwork(
                    video,
                    notificationWidth,
                    finalPlayPauseIcon,
                    R.drawable.ic_noti_close,
                    R.string.str_text_close,
                    clickPendingIntent,
                    finalPlaying
                )
            }
        } catch (ex: Exception) {
            // Failures are printed and sent to Crashlytics, and no notification is posted for this
            // refresh.
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    companion object
}
