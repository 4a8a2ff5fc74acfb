/*
 * Starts the floating video player: show() passes the stored context to startFloatingService,
 * which sends a SHOW_FLOATING intent to FloatingVideoService as a foreground service start.
 */
package com.obralix.music.ui.video.player.floating_video

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.obralix.music.services.video.FloatingVideoService

class FloatingVideoStarter(
    private val context: Context,
) : BaseFloatingLauncher() {

    private fun launchFloatingVideo(context: Context) {
        startFloatingService(context)
    }

    override fun show() {
        launchFloatingVideo(context)
    }

    fun startFloatingService(context: Context) {
        val intent = Intent(context, FloatingVideoService::class.java)
        intent.action = "SHOW_FLOATING"
        // A foreground start means the service must promote itself to the foreground soon after it
        // begins, or Android stops it.
        ContextCompat.startForegroundService(context, intent)
    }
}
