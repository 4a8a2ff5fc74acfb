/*
 * Base for fragments that follow playback. While resumed, it is registered as a listener on the
 * hosting activity, but only if that activity is a PlaybackActivity. Pause, seek end, completion,
 * next and previous events call refreshPlayback.
 */
package app.ui.fragment

import com.obralix.music.ui.base.PlaybackActivity
import player.callback.PlayerCallback

abstract class PlayerAwareFragment : AsyncInflateFragment(), PlayerCallback {
    /**
     * Set to true by onPlay2 and to false by onPause2, and no other callback here changes it;
     * onPlay2 does not call refreshPlayback.
     */
    protected var playbackActive: Boolean = false

    protected abstract fun refreshPlayback()


    override fun onPlay2() {
        playbackActive = true
    }

    override fun onPause2() {
        playbackActive = false
        refreshPlayback()
    }

    override fun onResume2() {
    }

    override fun onStop2() {
    }

    override fun onSeekEnd() {
        refreshPlayback()
    }

    override fun onComplete() {
        refreshPlayback()
    }

    override fun onNext2() {
        refreshPlayback()
    }

    override fun onPrevious() {
        refreshPlayback()
    }

    override fun onShuffle() {
    }

    override fun onRepeat() {
    }

    override fun onSeekStart() {
    }

    override fun onPause() {
        super.onPause()
        (activity as? PlaybackActivity)?.removeListener(this)
    }

    override fun onResume() {
        (activity as? PlaybackActivity)?.addListener(this)
        super.onResume()
    }
}
