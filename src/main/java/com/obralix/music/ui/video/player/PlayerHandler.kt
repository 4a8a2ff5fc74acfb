/*
 * Runs player commands on the thread of the given looper. Each message's what code picks a call on
 * playerHelper, and msg.obj carries the argument. The handler also remembers the surface it last
 * attached, so a detach takes effect only for that same surface.
 */
package com.obralix.music.ui.video.player

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import java.lang.ref.WeakReference

class PlayerHandler(
    private val playerHelper: VideoPlayerManager.PlayerHelper,
    looper: Looper,
) : Handler(looper) {

    // Surface last handed to the player, held weakly so it can be collected
    private var surfaceRef: WeakReference<Surface?> = WeakReference(null)

    private fun getSurface(): Surface? = surfaceRef.get()

    private fun setSurface(surface: Surface?) {
        surfaceRef = WeakReference(surface)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // If obj is missing or not a Boolean, mute stays as it is, whereas START, PAUSE and
            // IS_PLAYING treat it as false.
            SET_MUTED -> (msg.obj as? Boolean)?.let {
                playerHelper.isMuted = it
            }

            IS_PLAYING -> {
                playerHelper.isPlaying = (msg.obj as? Boolean) == true
            }

            START -> playerHelper.start((msg.obj as? Boolean) == true)
            PAUSE -> playerHelper.pause((msg.obj as? Boolean) == true)
            RELEASE -> (msg.obj as? VideoPlayerManager.ReleaseToken)?.let {
                playerHelper.release(it)
            }

            SEEK_TO_SAVED_POSITION -> playerHelper.seekToSavedPosition()
            PLAY_WHEN_READY -> playerHelper.playWhenReady()
            // obj is a Pair of a position and an optional flag, and any Number is accepted, so
            // Pair(1500L, true) becomes seekTo(1500, true).
            SEEK_TO -> (msg.obj as? Pair<*, *>)?.let {
                playerHelper.seekTo((it.first as Number).toInt(), it.second as Boolean?)
            }

            // Both codes take a Pair of a surface and an optional callback and handle them the
            // same way. The surface is recorded only after the helper has received it.
            MessageType.SET_SURFACE, MessageType.ATTACH_SURFACE_FORCE -> (msg.obj as? Pair<*, *>)?.let {
                val surface = it.first as Surface?
                playerHelper.setSurface2(surface, it.second as (() -> Unit)?)
                setSurface(surface)
            }

            MessageType.DETACH_SURFACE -> {
                val targetSurface = msg.obj as? Surface
                // A detach for any surface other than the one last attached is ignored, so a late
                // request for a replaced surface cannot drop the current one.
                if (targetSurface != null && getSurface() == targetSurface) {
                    playerHelper.setSurfaceDetached(null)
                    setSurface(null)
                }
            }
        }
    }

    /**
     * These are the what codes matched in handleMessage; each value must stay distinct, or one
     * command would run in place of another.
     */
    companion object MessageType {
        const val SET_MUTED = 0
        const val IS_PLAYING = 1
        const val START = 2
        const val RELEASE = 3
        const val SEEK_TO = 4
        const val SET_SURFACE = 5
        const val DETACH_SURFACE = 6
        const val PAUSE = 7
        const val ATTACH_SURFACE_FORCE = 8
        const val PLAY_WHEN_READY = 9
        const val SEEK_TO_SAVED_POSITION = 10
    }
}
