/*
 * Shows video playback as a notification with custom small and expanded layouts colored from the
 * video's artwork. refresh() checks that a service exists and the playlist is not empty, builds
 * the tap intent and hands a NotificationUpdater to postOnMain. That runnable cancels any earlier
 * Glide load kept in the shared target field, then loads the video's data as a square bitmap. When
 * the load succeeds or fails, a new thread fills both RemoteViews, wires the button intents and
 * starts an asynchronous Palette pass. The palette callback tints the icons, text and overlay,
 * then passes the notification to updateNotification unless isStopped was set in the meantime.
 */
package com.obralix.music.services.video

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.videos.Video
import com.obralix.music.firebase.events.OpenAppFromEv
import com.obralix.music.ui.main.MainActivity
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.ColorUtils
import com.bumptech.glide.request.animation.GlideAnimation
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import locale.LocaleManager
import app.media.DisplaySizeUtils

class CustomVideoNotification : BaseVideoNotificationHelper() {

    /**
     * The Glide load still in progress, kept so the next run() can cancel it. Both outcomes of
     * BitmapLoadTarget reset it to null.
     */
    private var target: SimpleTarget<Bitmap?>? = null

    /**
     * Builds a service PendingIntent for the given action and component, always with request code
     * 0 and the flags from MusicUtils.
     */
    private fun createServicePendingIntent(
        context: Context, action: String,
        name: ComponentName?
    ): PendingIntent {
        val intent = Intent(action)
        intent.component = name
        return PendingIntent.getService(context, 0, intent, MusicUtils.getPendingIntentFlags())
    }

    /**
     * Draws the drawable into a new ARGB bitmap at its intrinsic size times ratio, with the
     * product cut down to an integer. For example, a 24x24 icon at 1.5 gives 36x36, and 25 at 1.5
     * gives 37. Returns null only when the drawable is null.
     */
    private fun drawableToBitmap(drawable: Drawable?, ratio: Float): Bitmap? {
        if (drawable == null) return null
        val bitmap = Bitmap.createBitmap(
            (drawable.intrinsicWidth * ratio).toInt(),
            (drawable.intrinsicHeight * ratio).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // The bounds must match the canvas, or the drawable would paint at its old bounds and
        // might not fill the bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Gives both layouts the same PendingIntent for each matching button, so the small and
     * expanded views behave alike.
     */
    private fun setClickIntents(
        notificationLayout: RemoteViews,
        notificationLayoutBig: RemoteViews
    ) {
        // Throws if getService() is null. The only caller checks it first.
        val context: Context = getService()!!.applicationContext
        val name = ComponentName(context, VideoService::class.java)

        val rewindPendingIntent = rewindIntent()
        notificationLayout.setOnClickPendingIntent(R.id.action_prev, rewindPendingIntent)
        notificationLayoutBig.setOnClickPendingIntent(R.id.action_prev, rewindPendingIntent)

        val togglePausePendingIntent = togglePauseIntent()
        notificationLayout.setOnClickPendingIntent(R.id.action_play_pause, togglePausePendingIntent)
        notificationLayoutBig.setOnClickPendingIntent(
            R.id.action_play_pause,
            togglePausePendingIntent
        )

        val skipPendingIntent = skipIntent()
        notificationLayout.setOnClickPendingIntent(R.id.action_next, skipPendingIntent)
        notificationLayoutBig.setOnClickPendingIntent(R.id.action_next, skipPendingIntent)

        val quitPendingIntent = quitIntent()
        notificationLayout.setOnClickPendingIntent(R.id.action_close, quitPendingIntent)
        notificationLayoutBig.setOnClickPendingIntent(R.id.action_close, quitPendingIntent)

        // Only the expanded layout gets the 10-second and favorite buttons.
        notificationLayoutBig.setOnClickPendingIntent(R.id.action_pre_10s, pre10sIntent())
        notificationLayoutBig.setOnClickPendingIntent(R.id.action_favorite, addRemoveFavIntent())
    }

    /**
     * Synchronized on this instance, so overlapping refresh calls run one at a time. With no
     * service or an empty playlist it returns at once, and the notification already shown is left
     * alone.
     */
    @Synchronized
    override fun refresh() {
        if (getService() == null || playlist.videos.isEmpty()) {
            return
        }
        // Clearing the flag lets the update built later through the asynchronous chain be posted,
        // unless a stop sets it again first.
        isStopped = false
        val video = playlist.currentVideo
        val playing = playerHelper.isPlaying
        val intent = Intent(getService(), LocaleManager.getMainActivityClass())
        // The extra is the current time in milliseconds, so it changes on every refresh. With
        // FLAG_UPDATE_CURRENT and the fixed request code 9322, each refresh replaces the extras of
        // the existing PendingIntent instead of creating a new one.
        intent.putExtra(MainActivity.openVideoPlayerKey, System.currentTimeMillis().toString())
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("START_FROM", OpenAppFromEv.VIDEO_NOTIFICATION.where)

        // When there is no current video, nothing is built or posted.
        if (video != null) {
            // On Android 12 and later a PendingIntent must state its mutability, so FLAG_IMMUTABLE
            // is added there.
            @SuppressLint("UnspecifiedImmutableFlag") val clickPendingIntent =
                PendingIntent.getActivity(
                    getService(),
                    9322,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                )
            createServicePendingIntent(
                getService()!!,
                "com.toh.mp3.music.player.Video.quitservice",
                null
            )

            // This one pixel size is used as both the width and the height of the Glide target.
            val notificationWidth = getService()!!.getResources().getDimensionPixelSize(
                R.dimen.notification_big_image_size
            )
            // The same video goes in as both video and currentVideo. The first supplies the data
            // and duration, the second the title and favorite state.
            postOnMain(
                NotificationUpdater(
                    video,
                    notificationWidth,
                    video,
                    playing,
                    clickPendingIntent
                )
            )
        }
    }

    /**
     * One update cycle for a single video: load the artwork, fill the layouts, then color and
     * post. The playing state and tap intent are captured when refresh() runs, so later changes
     * wait for the next refresh.
     */
    private inner class NotificationUpdater(
        private val video: Video,
        private val targetSize: Int,
        private val currentVideo: Video,
        private val isPlaying: Boolean,
        private val pendingIntent: PendingIntent
    ) : Runnable {

        /**
         * Called on a plain background thread that BitmapLoadTarget starts. The artwork is null
         * when the load failed.
         */
        fun onArtworkReady(artwork: Bitmap?) {
            buildNotification(artwork)
        }

        private fun buildNotification(artwork: Bitmap?) {
            if (getService() == null) {
                return
            }
            // The default bitmap is used only as the palette source. The image views check artwork
            // itself below, so a failed load shows the bg_video_default resource.
            val bitmap = artwork ?: VideoService.loadDefaultBitmap()
            val notificationLayout = RemoteViews(
                getService()!!.getPackageName(),
                R.layout.custom_notification
            )
            val notificationLayoutBig = RemoteViews(
                getService()!!.getPackageName(),
                R.layout.custom_notification_big
            )
            // The video's duration is shown in the tv_artist slot of both layouts.
            val duration = MusicUtils.convertToReadableTime(video.duration)
            notificationLayout.setViewVisibility(R.id.media_titles, View.VISIBLE)
            notificationLayout.setTextViewText(R.id.tv_music_name, currentVideo.displayName)
            notificationLayout.setTextViewText(R.id.tv_artist, duration)

            notificationLayoutBig.setViewVisibility(R.id.media_titles, View.VISIBLE)
            notificationLayoutBig.setTextViewText(R.id.tv_music_name, currentVideo.displayName)
            notificationLayoutBig.setTextViewText(R.id.tv_artist, duration)

            // The title joins the app name and the subText from the base class with one space.
            val notiTitle = String.format(
                "%s %s", getService()!!.getString(R.string.str_app_name),
                subText
            )
            notificationLayout.setTextViewText(
                R.id.tv_title,
                notiTitle
            )
            notificationLayoutBig.setTextViewText(
                R.id.tv_title,
                notiTitle
            )

            // Setview listener
            setClickIntents(notificationLayout, notificationLayoutBig)
            if (artwork != null) {
                notificationLayout.setImageViewBitmap(io.paperdb.R.id.image, artwork)
                notificationLayoutBig.setImageViewBitmap(io.paperdb.R.id.image, artwork)
            } else {
                notificationLayout.setImageViewResource(
                    io.paperdb.R.id.image,
                    R.drawable.bg_video_default
                )
                notificationLayoutBig.setImageViewResource(
                    io.paperdb.R.id.image,
                    R.drawable.bg_video_default
                )
            }
            // Palette runs asynchronously, and the rest of the update happens in its callback. If
            // neither the artwork nor the default bitmap exists, no notification is built in this
            // cycle.
            bitmap?.let { Palette.Builder(it) }?.generate { palette ->
                applyPaletteAndNotify(
                    notificationLayout, notificationLayoutBig, palette
                )
            }
        }

        /**
         * When the service is gone or no palette was produced, it returns without posting, so the
         * earlier notification stays.
         */
        @Suppress("DEPRECATION")
        private fun applyPaletteAndNotify(
            notificationLayout: RemoteViews,
            notificationLayoutBig: RemoteViews,
            palette: Palette?
        ) {
            if (getService() == null) {
                return
            }
            if (palette == null) {
                return
            }
            // The dominant color falls back to black when the palette has no dominant swatch.
            val dominantSwatchBg = palette.getDominantColor(
                ContextCompat.getColor(
                    getService()!!,
                    R.color.black
                )
            )
            notificationLayout.setInt(R.id.root, "setBackgroundColor", dominantSwatchBg)
            notificationLayoutBig.setInt(R.id.root, "setBackgroundColor", dominantSwatchBg)
            // Both text colors come from the same call on the same background color, so the title
            // and content text share one color.
            val dominantSwatchTitle = ColorUtils.shiftBrightness(dominantSwatchBg)
            val dominantSwatchContent = ColorUtils.shiftBrightness(dominantSwatchBg)

            // The small header icon keeps its own size (ratio 1), while the action icons below are
            // scaled to 1.5 times.
            val icon = drawableToBitmap(
                DisplaySizeUtils.getTintedDrawable(
                    getService()!!,
                    R.drawable.ic_video_notification,
                    dominantSwatchTitle
                ),
                1f
            )
            val previous = drawableToBitmap(
                DisplaySizeUtils.getTintedDrawable(
                    getService()!!,
                    R.drawable.ic_noti_previous,
                    dominantSwatchTitle
                ), 1.5f
            )
            val next = drawableToBitmap(
                DisplaySizeUtils.getTintedDrawable(
                    getService()!!,
                    R.drawable.ic_noti_next,
                    dominantSwatchTitle
                ), 1.5f
            )
            val play_pause = drawableToBitmap(
                DisplaySizeUtils.getTintedDrawable(
                    getService()!!,
                    if (isPlaying) R.drawable.ic_noti_pause else R.drawable.ic_noti_play,
                    dominantSwatchTitle
                ), 1.5f
            )
            // Shows the filled favorite icon when isCurrentVideo(currentVideo) returns true, and
            // the default icon when it returns false.
            val favorite = drawableToBitmap(
                DisplaySizeUtils.getTintedDrawable(
                    getService()!!, if (isCurrentVideo(currentVideo)) R.drawable.ic_noti_favorite
                    else R.drawable.ic_noti_favorite_default, dominantSwatchTitle
                ), 1.5f
            )
            val close = drawableToBitmap(
                DisplaySizeUtils.getTintedDrawable(
                    getService()!!,
                    R.drawable.ic_noti_close, dominantSwatchTitle
                ), 1.5f
            )
            val arrow = drawableToBitmap(
                DisplaySizeUtils.getTintedDrawable(
                    getService()!!,
                    R.drawable.ic_noti_arrow, dominantSwatchTitle
                ), 1.5f
            )
            // An overlay image in the dominant color, oriented left to right, drawn over the
            // artwork through image_overlap.
            val gradientDrawable = ColorUtils.createGradientDrawable(
                dominantSwatchBg,
                GradientDrawable.Orientation.LEFT_RIGHT,
                1f,
                0.1f,
                0f
            )
            // A GradientDrawable without a size reports an intrinsic size of -1. drawableToBitmap
            // would then ask createBitmap for a negative size, which throws, so a size is set
            // first.
            gradientDrawable.setSize(50, 50)
            val gradient = drawableToBitmap(gradientDrawable, 1f)
            notificationLayout.setImageViewBitmap(R.id.image_overlap, gradient)
            notificationLayoutBig.setImageViewBitmap(R.id.image_overlap, gradient)

            notificationLayout.setTextColor(R.id.tv_title, dominantSwatchTitle)
            notificationLayout.setTextColor(R.id.tv_music_name, dominantSwatchContent)
            notificationLayout.setImageViewBitmap(R.id.ic_notification, icon)
            notificationLayout.setTextColor(R.id.tv_artist, dominantSwatchContent)
            notificationLayout.setImageViewBitmap(R.id.action_prev, previous)
            notificationLayout.setImageViewBitmap(R.id.action_next, next)
            notificationLayout.setImageViewBitmap(R.id.action_play_pause, play_pause)
            notificationLayout.setImageViewBitmap(R.id.action_close, close)
            notificationLayout.setImageViewBitmap(R.id.iv_arrow, arrow)

            notificationLayoutBig.setTextColor(R.id.tv_title, dominantSwatchTitle)
            notificationLayoutBig.setImageViewBitmap(R.id.ic_notification, icon)
            notificationLayoutBig.setTextColor(R.id.tv_music_name, dominantSwatchContent)
            notificationLayoutBig.setTextColor(R.id.tv_artist, dominantSwatchContent)
            notificationLayoutBig.setImageViewBitmap(R.id.action_prev, previous)
            notificationLayoutBig.setImageViewBitmap(R.id.action_next, next)
            notificationLayoutBig.setImageViewBitmap(R.id.action_play_pause, play_pause)
            notificationLayoutBig.setImageViewBitmap(R.id.action_favorite, favorite)
            notificationLayoutBig.setImageViewBitmap(R.id.action_close, close)
            notificationLayoutBig.setImageViewBitmap(R.id.iv_arrow, arrow)

            // The notification is ongoing only while playing, so the user can swipe it away while
            // paused.
            val notification =
                NotificationCompat.Builder(getService()!!, "video playing notification")
                    .setSmallIcon(R.drawable.ic_video_notification)
                    .setContentIntent(pendingIntent)
                    .setChannelId("service")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContent(notificationLayout)
                    .setCustomBigContentView(notificationLayoutBig)
                    .setOngoing(isPlaying)
                    .build()
            // Checked after all the asynchronous work, so a stop that arrives during the image
            // load or the palette pass drops this update.
            if (isStopped) {
                return
            }
            updateNotification(notification)
        }

        /**
         * Runs through postOnMain. It cancels the previous load before starting a new one, so a
         * slower earlier load cannot deliver artwork for an older video.
         */
        override fun run() {
            if (target != null) {
                Glide.clear(target)
            }
            target = Glide.with(getService())
                .load(video.data).asBitmap().into(BitmapLoadTarget(targetSize))
        }

        /**
         * Square target of the given size. Success and failure both clear target and move the
         * layout work onto a new thread, away from the Glide callback.
         */
        private inner class BitmapLoadTarget(val size: Int) : SimpleTarget<Bitmap?>(size, size) {
            override fun onResourceReady(bitmap: Bitmap?, transition: GlideAnimation<in Bitmap?>?) {
                target = null
                if (getService() != null) {
                    val thread = Thread { onArtworkReady(bitmap) }
                    thread.start()
                }
            }

            /**
             * On failure the update still goes ahead with null artwork, so default images and
             * colors are used.
             */
            override fun onLoadFailed(exception: Exception?, errorDrawable: Drawable?) {
                super.onLoadFailed(exception, errorDrawable)
                target = null
                if (getService() != null) {
                    val thread = Thread { onArtworkReady(null) }
                    thread.start()
                }
            }
        }
    }
}
