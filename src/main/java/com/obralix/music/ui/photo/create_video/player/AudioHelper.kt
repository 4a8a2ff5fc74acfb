/*
 * Pauses, resumes and fades the current PlayerHelper in response to the headphone-unplug broadcast
 * and to audio focus changes. onStart registers the unplug receiver, and onStop unregisters it and
 * abandons focus. AudioFocusHelper maps each focus change to a pause, a play or a fade according
 * to a user-chosen focus level. It also records whether it paused playback itself, so a later gain
 * resumes only that playback. FadeHandler steps the MediaPlayer volume by re-posting its own
 * message every 10 ms. Every action targets the PlayerHelper last passed to setPlayerHelper and
 * does nothing while it is null.
 */
package com.obralix.music.ui.photo.create_video.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.obralix.ads.AdsConfig
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper

class AudioHelper : DefaultLifecycleObserver {
    private var playerHelper: PhotoPlayerManager.PlayerHelper? = null

    val audioFocusHelper = AudioFocusHelper()
    /**
     * Bound to the main looper, so fade steps and setVolume calls run on the main thread whichever
     * thread sends the messages.
     */
    val handler: FadeHandler = FadeHandler(Looper.getMainLooper())
    companion object {
        // The two codes FadeHandler acts on: fade down to the duck floor, and fade back up to full
        // volume.
        private const val MESSAGE_FOCUS_LOST_FADE = 7
        private const val MESSAGE_FOCUS_GAIN_FADE = 8
    }

    override fun onStart(owner: LifecycleOwner) {
        registerNoisyReceiver()
    }

    override fun onStop(owner: LifecycleOwner) {
        unregisterNoisyReceiver()
    }

    //region Detect BECOMING_NOISY
    fun getAppContext(): Context {
        // Throws if the application instance is null; registerNoisyReceiver and
        // unregisterNoisyReceiver catch this, but the focus code does not.
        return BaseApplication.getInstance()!!
    }


    private val noisyFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                // The unplug pause happens only when the headphone-detach setting is on; otherwise
                // the broadcast is ignored.
                if (PreferenceHelper.getOnOffMusicHeadphoneDetach(context)) {
                    playerHelper?.pause()
                }
            }
        }
    }

    fun registerNoisyReceiver() {
        try {
            getAppContext().registerReceiver(noisyReceiver, noisyFilter)
        } catch (e: Exception) {
        }
    }

    fun unregisterNoisyReceiver() {
        // Focus is given up whenever the owner stops, without pausing the player.
        audioFocusHelper.abandonFocus()
        try {
            // Unregistering a receiver that is not registered throws, and the catch turns that
            // into a no-op.
            getAppContext().unregisterReceiver(noisyReceiver)
        } catch (e: Exception) {
        }
    }

    //endregion

    //region AudioFocusHelper

    fun getPlayerHelper(): PhotoPlayerManager.PlayerHelper? {
        return playerHelper
    }

    fun setPlayerHelper(playerHelper: PhotoPlayerManager.PlayerHelper?) {
        this.playerHelper = playerHelper
    }

    inner class AudioFocusHelper {
        /**
         * These flags mark playback this helper paused itself, so AUDIOFOCUS_GAIN does not start
         * playback the user had paused.
         */
        private var pausedByTransientLoss = false
        private var pausedByDucking = false
        private var focusRequest: AudioFocusRequest? = null
        /**
         * Lazy, so the system service is looked up on the first request or abandon rather than
         * when AudioHelper is built.
         */
        private val audioManager by lazy { getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager }

        private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            onFocusChanged(focusChange)
        }

        private fun onFocusChanged(focusChange: Int) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                val audioFocus = AdsConfig.getInstance()
                if (audioFocus.hasBeenRequestedAudioFocus()) {
                    // Skip a permanent focus loss while the ads config reports its own focus request
                    return
                }
            }
            applyFocusChange(focusChange)
        }

        private fun applyFocusChange(focusChange: Int) {
            // Levels as the branches below use them: 1 or more pauses on transient loss, 2 or more
            // also pauses on permanent loss, 3 fades on duck, 4 pauses on duck, and 0 ignores all
            // losses. For example, level 2 pauses on either loss but keeps full volume when asked
            // to duck.
            val level = PreferenceHelper.getAudioFocusLevels(getAppContext())
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS -> {
                    // No gain follows a permanent loss, so a ducked volume is restored here.
                    handler.removeMessages(MESSAGE_FOCUS_LOST_FADE)
                    handler.sendEmptyMessage(MESSAGE_FOCUS_GAIN_FADE)
                    // Both flags are cleared so that no later GAIN resumes playback paused by this
                    // loss.
                    if (level >= 2) {
                        playerHelper?.pause()
                        pausedByTransientLoss = false
                        pausedByDucking = false
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    if (level >= 1) {
                        // The player's state is read before pausing; if it was already paused the
                        // flag stays false and GAIN will not start it.
                        pausedByTransientLoss = playerHelper?.isPlaying() ?: false
                        playerHelper?.pause()
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    when (level) {
                        3 -> {
                            handler.removeMessages(MESSAGE_FOCUS_GAIN_FADE)
                            // The opposite fade is cancelled first so the two fade loops never run
                            // together and fight over the volume.
                            handler.sendEmptyMessage(MESSAGE_FOCUS_LOST_FADE)
                        }
                        4 -> {
                            pausedByDucking = playerHelper?.isPlaying() ?: false
                            playerHelper?.pause()
                        }
                    }
                }
                AudioManager.AUDIOFOCUS_GAIN -> {
                    playerHelper?.let {
                        when {
                            // Still playing means the loss only faded the volume (level 3), so the
                            // volume is raised instead of calling play.
                            it.isPlaying() -> {
                                handler.removeMessages(MESSAGE_FOCUS_LOST_FADE)
                                handler.sendEmptyMessage(MESSAGE_FOCUS_GAIN_FADE)
                            }
                            pausedByTransientLoss -> {
                                // Resuming after a transient loss also needs the resume-after-call
                                // setting, but resuming after a duck pause (level 4) is
                                // unconditional.
                                if (PreferenceHelper.getResumeWhenCallEnded(BaseApplication.appContext)) {
                                    it.play()
                                }
                            }
                            pausedByDucking -> {
                                it.play()
                            }
                        }
                        // Reset on every GAIN, so each pause is resumed at most once.
                        pausedByTransientLoss = false
                        pausedByDucking = false
                    }
                }
            }
        }

        fun requestFocus(): Boolean {
            val audioFocus = AdsConfig.getInstance()
            // Sets the ads config's recorded request time to 0 before this player asks for focus.
            audioFocus.setTimeRequestAudioFocus(0L)
            val result = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            } else {
                // Built once and reused, so abandonFocus releases the same request instance;
                // before the first request on API 26+, abandonFocus does nothing.
                if (focusRequest == null) {
                    val playbackAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()
                    focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).run {
                        setAudioAttributes(playbackAttributes)
                        // With this flag the system sends the duck loss to the listener instead of
                        // lowering the volume itself, which is what lets levels 3 and 4 act.
                        setWillPauseWhenDucked(true)
                        setOnAudioFocusChangeListener(focusListener)
                        build()
                    }
                }
                // True only for AUDIOFOCUS_REQUEST_GRANTED; a refused request returns false and
                // the listener stays unused.
                audioManager.requestAudioFocus(focusRequest!!) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            }
            return result
        }

        fun abandonFocus() {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    audioManager.abandonAudioFocus(focusListener)
                } else {
                    focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
                }
            } catch (e: Exception) {
                //noop
            }
        }
    }
    //endregion


    //region FadeHandler
    inner class FadeHandler constructor(looper: Looper) : Handler(looper) {
        @Volatile
        private var busy = false

        private val lock = Any()
        /**
         * Current fade level, shared by both directions so each fade starts wherever the other
         * stopped.
         */
        private var volume = 1f
        private var cancelled = false

        override fun handleMessage(msg: Message) {
            synchronized(lock) {
                if (cancelled) return
                busy = true
            }
            when (msg.what) {
                MESSAGE_FOCUS_LOST_FADE -> {
                    // Steps down by 0.05 every 10 ms with a floor of 0.2; from 1.0 it reaches the
                    // floor after about 16 steps, roughly 160 ms.
                    volume -= .05f
                    if (volume > .2f) sendEmptyMessageDelayed(MESSAGE_FOCUS_LOST_FADE, 10)
                    else volume = .2f
                    // Errors from setVolume are ignored so a fade step never throws out of the
                    // handler.
                    runCatching { playerHelper?.mediaPlayer?.setVolume(volume, volume) }
                }
                MESSAGE_FOCUS_GAIN_FADE -> {
                    // Steps up by 0.03 every 10 ms, capped at 1; from 0.2 that takes about 27
                    // steps, and at 1.0 it clamps in one step, so a gain fade at full volume is
                    // harmless.
                    volume += .03f
                    if (volume < 1f) sendEmptyMessageDelayed(MESSAGE_FOCUS_GAIN_FADE, 10)
                    else volume = 1f
                    runCatching { playerHelper?.mediaPlayer?.setVolume(volume, volume) }
                }
            }
            try {
                playerHelper?.mediaPlayer?.setVolume(volume, volume)
            } catch (e: Exception) {
            }
            busy = false
        }
    }
    //endregion
}
