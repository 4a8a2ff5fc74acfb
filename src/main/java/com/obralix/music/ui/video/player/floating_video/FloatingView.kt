/*
 * Puts the shared video player into a small overlay view with its own drawing surface. The player
 * reaches this view through two paths that must agree. setShowing registers or unregisters this
 * view as a player listener and hands over or releases the surface. The SurfaceHolder callbacks
 * attach the surface only while showing is true. A surface created while the view is hidden is
 * ignored at creation and attached later by setShowing(true).
 */
package com.obralix.music.ui.video.player.floating_video

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.obralix.music.services.video.FloatingVideoService
import com.obralix.music.ui.video.player.VideoPlayerCallback
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.toh.mp3.music.player.R

/**
 * The floating video window of FloatingVideoService: the shared player drawn on its own surface,
 * with play/pause and close buttons; a tap opens the full player again. Showing it wakes the player
 * screen that waits on this class's monitor, so that screen can finish.
 */
class FloatingView(context: Context) : FrameLayout(context), SurfaceHolder.Callback, VideoPlayerCallback {

    /**
     * A getter, not a stored field: each access asks the manager singleton again, so calls always
     * reach whatever helper it holds at that moment.
     */
    private val playerHelper: VideoPlayerManager.PlayerHelper
        get() = VideoPlayerManager.getInstance().playerHelper

    private val surfaceView = SurfaceView(context)
    private val playButton = ImageView(context)
    private val closeButton = ImageView(context)
    /**
     * Gates surfaceCreated: the surface goes to the player only while this is true, and setShowing
     * is the only place that changes it.
     */
    private var showing = false

    init {
        val density = resources.displayMetrics.density
        setBackgroundColor(Color.BLACK)
        // 240 by 135 dp is a 16:9 frame; at density 2.0 the surface is 480 by 270 pixels.
        addView(surfaceView, LayoutParams((240 * density).toInt(), (135 * density).toInt()))
        val buttonSize = (40 * density).toInt()
        addView(playButton, LayoutParams(buttonSize, buttonSize, Gravity.CENTER))
        closeButton.setImageResource(R.drawable.ic_close)
        playButton.id = R.id.iv_play
        playButton.contentDescription = "Play or pause"
        closeButton.id = R.id.iv_close
        closeButton.contentDescription = "Close"
        addView(closeButton, LayoutParams(buttonSize, buttonSize, Gravity.TOP or Gravity.END))
        // Registered once for the view's whole life, so surface callbacks arrive whether or not
        // the view is showing; surfaceCreated checks showing itself.
        surfaceView.holder.addCallback(this)
        setOnClickListener { openPlayer() }
        playButton.setOnClickListener {
            // The choice comes from the player's live state, not from the icon, so a stale icon
            // cannot send the tap the wrong way.
            if (playerHelper.isPlaying()) playerHelper.pause(true) else playerHelper.play(true)
        }
        closeButton.setOnClickListener { close() }
        // Sets the first icon from the player's state at construction, before any listener
        // callback can arrive.
        updatePlayButton()
    }

    fun addToWindow(windowManager: WindowManager, params: WindowManager.LayoutParams) {
        windowManager.addView(this, params)
    }

    fun setShowing(showing: Boolean) {
        this.showing = showing
        visibility = if (showing) VISIBLE else GONE
        val manager = VideoPlayerManager.getInstance()
        if (showing) {
            manager.addListener(this)
            val surface = surfaceView.holder.surface
            // The surface may already exist from a surfaceCreated that ran while hidden and was
            // skipped, so it is attached here; if it is not valid yet, surfaceCreated attaches it
            // when it appears.
            if (surface != null && surface.isValid) {
                playerHelper.setSurface(surface)
            }
            updatePlayButton()
            // notifyAll may only be called while holding that object's monitor, so the block locks
            // the same class object; without it the call throws IllegalMonitorStateException.
            synchronized(FloatingView::class.java) {
                (FloatingView::class.java as Object).notifyAll()
            }
        } else {
            manager.removeListener(this)
            // Hiding gives the surface back to the player even though the surface itself still
            // exists.
            playerHelper.releaseSurface(surfaceView.holder.surface)
        }
    }

    override fun onDetachedFromWindow() {
        // Drops the listener even when the view leaves the window without a setShowing(false)
        // first.
        VideoPlayerManager.getInstance().removeListener(this)
        super.onDetachedFromWindow()
    }

    private fun openPlayer() {
        val intent = Intent(context, VideoPlayingActivity::class.java)
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun close() {
        // Pauses before stopping the service, so playback is not left running with no window to
        // show it.
        playerHelper.pause(true)
        context.stopService(Intent(context, FloatingVideoService::class.java))
    }

    override fun updatePlayButton() {
        playButton.setImageResource(
            if (playerHelper.isPlaying()) R.drawable.ic_mini_player_pause else R.drawable.ic_mini_player_play
        )
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (showing) {
            playerHelper.setSurface(holder.surface)
            // Called only after the new surface is attached, so the helper's saved position is
            // restored onto a surface it can draw to.
            playerHelper.seekToSavedPosition()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Released whatever the showing state, because the surface is gone either way.
        playerHelper.releaseSurface(holder.surface)
    }
}
