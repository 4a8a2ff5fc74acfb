/*
 * Starts and binds VideoService through a lazily created, process-wide singleton. bindVideoService
 * always starts the service before binding it with BIND_AUTO_CREATE. startVideoService uses
 * startForegroundService on API 26 and later. If that call throws, it falls back to sending a
 * foreground-service PendingIntent, and it uses a plain startService on older versions.
 */
package com.obralix.music.services.video

import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obralix.music.utils.MusicUtils
import com.utility.DebugLog

class VideoServiceHelper private constructor() {
    private val handler = Handler(Looper.getMainLooper())

    fun bindVideoService(
        context: Context,
        conn: ServiceConnection
    ) {
        // Starting the service before binding makes it a started service, so it keeps running
        // after the binding ends.
        startVideoService(context)
        val wrapper = ContextWrapper(context)
        wrapper.bindService(Intent(context, VideoService::class.java),
            conn,
            Context.BIND_AUTO_CREATE)
    }

    /**
     * Callers may pass another action, and it is set on every intent sent from here.
     */
    fun startVideoService(context: Context, action: String = "com.toh.mp3.music.player.Video.BIND_VIDEO_SERVICE") {
        val intent = Intent(context, VideoService::class.java).apply {
            this.action = action
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startForegroundService(intent)
            } catch (e: Exception) {
                // Any exception from the direct start is retried through a PendingIntent, which
                // uses the same action.
                sendServiceIntent(context, action)
            }
        } else {
            // legacy
            val service = Intent(context, VideoService::class.java).apply {
                this.action = action
            }
            context.startService(service)
        }
    }

    private fun sendServiceIntent(context: Context, action: String) {
        try {
            val intent = Intent(context, VideoService::class.java).apply {
                // An empty action leaves the intent without one.
                if (!TextUtils.isEmpty(action)) {
                    setAction(action)
                }
            }
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PendingIntent.getForegroundService(
                    context, 0, intent, MusicUtils.getPendingIntentFlags()
                )
            } else {
                PendingIntent.getService(
                    context, 0, intent, MusicUtils.getPendingIntentFlags()
                )
            }
            // Failures here are logged and recorded, never thrown back to the caller.
            pendingIntent.send()
        } catch (e: Exception) {
            DebugLog.loge(e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    companion object {

        /**
         * Kotlin's lazy is synchronized by default, so only one instance is created even across
         * threads.
         */
        private val instance = lazy { VideoServiceHelper() }

        fun getInstance() = instance.value


    }
}
