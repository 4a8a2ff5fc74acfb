/*
 * Foreground service that shows a floating video view in an overlay window. onCreate builds a
 * hidden FloatingView and attaches it on the main thread once overlay permission is granted.
 * SHOW_FLOATING starts the foreground notification, which opens MainActivity2 on the video player,
 * and makes the view visible. HIDE_FLOATING hides the view and leaves the foreground state.
 * isViewAttached keeps the view from being added twice, and onDestroy removes it from the
 * WindowManager.
 */
package com.obralix.music.services.video

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.toh.mp3.music.player.R
import com.obralix.music.firebase.events.OpenAppFromEv
import com.obralix.music.ui.main.AbsMainActivity
import com.obralix.music.ui.main.v2.MainActivity2
import com.obralix.music.ui.video.player.floating_video.FloatingView
import com.obralix.music.utils.MusicUtils
import overlay.OverlayPermissionHelper

class FloatingVideoService : Service() {
    private var floatingView: FloatingView? = null
    /**
     * Set just before the view is added to the window and cleared in onDestroy. attachFloatingView
     * returns early while it is true.
     */
    private var isViewAttached = false
    private val handler = Handler(Looper.getMainLooper())
    private val windowManager: WindowManager by lazy {
        getSystemService(WINDOW_SERVICE) as WindowManager
    }
    /**
     * A bare Binder that exposes no methods to clients.
     */
    private val binder by lazy { Binder() }

    /**
     * Cached after the first createNotificationChannel so that later calls return early.
     */
    private var notificationChannel: NotificationChannel? = null
    private val notificationManager: NotificationManager by lazy {
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        floatingView = FloatingView(this).apply {
            setShowing(false)
        }
        // Không attach ngay; thử attach trên main thread và chỉ khi có quyền overlay
        handler.post { attachIfOverlayAllowed() }
    }

    override fun onDestroy() {
        // Reset first, so the state reads hidden even if removing the view fails.
        floatingShown = false
        // Drops an attach that onCreate may still have pending, so it cannot run after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        try {
            isViewAttached = false
            floatingView?.let {
                // A non-null layoutParams is taken as the sign that the view was added. Errors
                // from removal are swallowed.
                if (it.layoutParams != null) {
                    windowManager.removeView(it)
                    floatingView = null
                }
            }
        } catch (_: Exception) {
        }
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    private fun attachIfOverlayAllowed() {
        if (OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
            attachFloatingView()
        }
    }

    private fun attachFloatingView() {
        if (isViewAttached) return
        floatingView?.let {
            isViewAttached = true
            // TYPE_APPLICATION_OVERLAY is required from API 26 on, and older versions use
            // TYPE_PHONE.
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            }
            // A wrap-content window that does not take focus, so key input still reaches the app
            // underneath. It uses a transparent pixel format and is anchored at the bottom-start
            // corner.
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
            )
            params.gravity = Gravity.START or Gravity.BOTTOM
            it.addToWindow(windowManager, params)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null or unknown action does nothing. START_NOT_STICKY means the system does not
        // recreate the service with a null intent after killing it.
        when (intent?.action ?: null) {
            "SHOW_FLOATING" -> {
                // The foreground notification is posted before the view is shown, on every
                // SHOW_FLOATING.
                showForegroundNotification()
                floatingShown = true
                floatingView?.apply {
                    // Retries attaching when the view has no parent, for example when overlay
                    // permission was granted after onCreate ran.
                    if (this.parent == null && OverlayPermissionHelper.getInstance().canDrawOverlays(this@FloatingVideoService)) {
                        attachFloatingView()
                    }
                    setShowing(true)
                }
            }

            "HIDE_FLOATING" -> {
                floatingShown = false
                floatingView?.setShowing(false)
                // Only leaves the foreground state; the service itself is not stopped here.
                ServiceCompat.stopForeground(
                    this,
                    ServiceCompat.STOP_FOREGROUND_REMOVE
                )
            }
        }
        return START_NOT_STICKY
    }

    private fun createNotificationChannel() {
        if (notificationChannel != null) return

        // Reuses a channel the system already holds, so its current settings are kept.
        var channel = notificationManager.getNotificationChannel("floating_video_notification")
        if (channel == null) {
            channel =
                NotificationChannel(
                    "floating_video_notification",
                    "Floating Video", NotificationManager.IMPORTANCE_LOW
                )

            channel.setSound(null, null)

            channel.enableVibration(false)
            channel.enableLights(false)
            channel.setShowBadge(false)
            channel.description = "Floating Video"
            notificationManager.createNotificationChannel(channel)
        }
        notificationChannel = channel
    }

    private fun showForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        val intent = Intent(applicationContext, MainActivity2::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The value is the current time as a string, so each launch carries a different value.
            putExtra(AbsMainActivity.openVideoPlayerKey, System.currentTimeMillis().toString())
            putExtra("START_FROM", OpenAppFromEv.VIDEO_NOTIFICATION.where)
        }

        // One fixed request code, so each new notification reuses the same PendingIntent slot.
        val pi = android.app.PendingIntent.getActivity(
            this,
            762354,
            intent,
            MusicUtils.getPendingIntentFlags()
        )

        val builder = NotificationCompat.Builder(this, "floating_video_notification")
            .setContentTitle(getString(R.string.str_app_name))
            .setContentText(getString(R.string.msg_video_is_being_displayed))
            .setContentIntent(pi)
            .setOngoing(true)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_video_notification)
            .setSilent(true)
            .setColor(-0xBF2252)

        // Id 243 differs from the id 2 used by the playback notification helper, so the two
        // notifications do not replace each other.
        val notification = builder.build()
        // Start as foreground service
        startForeground(243, notification)
    }

    companion object {
        /**
         * Shared across instances. It is set true on SHOW_FLOATING and false on HIDE_FLOATING and
         * in onDestroy.
         */
        private var floatingShown = false
    }
}
