/*
 * Runs player commands on this handler's looper, so callers on any thread can queue prepare, play,
 * pause, release and seek and have them run one at a time in order. The message's what selects the
 * call, and obj carries its argument: a Boolean for prepare, a ReleaseToken for release, and a
 * Pair of Int position and Boolean flag for seek.
 */
package com.obralix.music.ui.photo.create_video.player

import android.os.Handler
import android.os.Looper
import android.os.Message

class PlayerMessageHandler(private val playerHelper: PhotoPlayerManager.PlayerHelper, looper: Looper)
    : Handler(looper) {
    /**
     * Code of the most recent message handled, unknown codes included; it is readable outside but
     * set only here.
     */
    var lastWhat = -1
        private set

    override fun handleMessage(msg: Message) {
        lastWhat = msg.what
        when (msg.what) {
            // A prepare message whose obj is missing or not a Boolean is dropped without calling
            // the player.
            MESSAGE_PREPARE -> {
                (msg.obj as? Boolean)?.let { playerHelper.prepare(it) }
            }
            MESSAGE_PLAY -> {
                playerHelper.play()
            }
            MESSAGE_PAUSE -> {
                playerHelper.pause()
            }
            // Without a ReleaseToken in obj, the message is ignored and the player is not
            // released.
            MESSAGE_RELEASE -> {
                (msg.obj as? PhotoPlayerManager.ReleaseToken)?.let { playerHelper.release(it) }
            }
            // The first value must be an Int or the cast throws; for the second, only true passes
            // true, while null or false both give false.
            MESSAGE_SEEK_TO -> {
                (msg.obj as? Pair<*,*>)?.let { playerHelper.seekTo(it.first as Int, it.second as Boolean? == true) }
            }
        }
    }

    companion object {
        const val MESSAGE_PREPARE = 0
        const val MESSAGE_PLAY = 1
        const val MESSAGE_PAUSE = 2
        const val MESSAGE_RELEASE = 3
        const val MESSAGE_SEEK_TO = 4
    }
}
