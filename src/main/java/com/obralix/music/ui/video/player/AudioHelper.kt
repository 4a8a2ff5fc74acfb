/*
 * Reacts to headphone-unplug and audio-focus events on behalf of the video player held in
 * playerHelper, which a caller must set before any event can act on it. As a lifecycle observer it
 * registers the noisy receiver on start, and on stop abandons focus and unregisters it.
 * AudioFocusHelper maps each focus change, filtered by a user preference level, to a pause, a
 * resume or a volume fade. Fades are FADE_OUT/FADE_IN messages on FadeHandler, which runs on the
 * main looper and steps the player volume every 10 ms. The ducked, pausedTransiently and
 * pausedByDuck flags carry state from a loss to the next gain, so a resume is attempted only where
 * a loss handled here paused a playing player.
 */
package com.obralix.music.ui.video.player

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

    /**
     * Looked up on every access; the !! throws if the application instance is null.
     */
    val appContext: Context get() = BaseApplication.getInstance()!!

    val audioFocusHelper = AudioFocusHelper()
    val handler = FadeHandler(Looper.getMainLooper())
    /**
     * While null, every pause, resume and volume call below is a no-op and focus gain returns
     * early.
     */
    var playerHelper: VideoPlayerManager.PlayerHelper? = null

    // Headphone noisy receiver
    private val noisyIntentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    /**
     * Pauses via pause(true) only when the headphone-detach preference is on; otherwise unplugging
     * is ignored.
     */
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                if (PreferenceHelper.getOnOffMusicHeadphoneDetach(context)) {
                    playerHelper?.pause(true)
                }
            }
        }
    }

    /**
     * Paired with onStop, which undoes this registration.
     */
    override fun onStart(owner: LifecycleOwner) {
        registerNoisyReceiver()
    }

    override fun onStop(owner: LifecycleOwner) {
        unregisterNoisyReceiver()
    }

    /**
     * Any registration exception is swallowed, so a failure leaves the receiver silently
     * unregistered.
     */
    fun registerNoisyReceiver() {
        try {
            appContext.registerReceiver(noisyReceiver, noisyIntentFilter)
        } catch (ex: Exception) {
        }
    }

    /**
     * Focus is abandoned first, so it is released even when unregistering throws, for example when
     * the receiver was never registered.
     */
    fun unregisterNoisyReceiver() {
        audioFocusHelper.abandonFocus()
        try {
            appContext.unregisterReceiver(noisyReceiver)
        } catch (ex: Exception) {
        }
    }

    /**
     * volume persists across messages, so a fade-in starts from wherever the last fade-out stopped
     * rather than from a fixed level.
     */
    inner class FadeHandler(looper: Looper) : Handler(looper) {
        private val lock = Any()
        private var cancelled = false

        @Volatile
        private var busy = false
        private var volume = 1.0f

        /**
         * The lock guards only the cancelled check and the busy flag; the volume steps run outside
         * it.
         */
        override fun handleMessage(msg: Message) {
            synchronized(lock) {
                if (cancelled) return
                busy = true
            }

            when (msg.what) {
                FADE_OUT -> {
                    // From 1.0, each step subtracts 0.05 and reposts after 10 ms; after about 16
                    // steps (roughly 160 ms) volume reaches 0.2, which is clamped and ends the
                    // fade.
                    volume -= 0.05f
                    if (volume > 0.2f) {
                        sendEmptyMessageDelayed(FADE_OUT, 10)
                    } else {
                        volume = 0.2f
                    }
                    runCatching { playerHelper?.getMediaPlayer()?.setVolume(volume, volume) }
                }

                FADE_IN -> {
                    // From the 0.2 floor, each step adds 0.03; about 27 steps (roughly 270 ms)
                    // reach 1.0, which is clamped and ends the fade.
                    volume += 0.03f
                    if (volume < 1.0f) {
                        sendEmptyMessageDelayed(FADE_IN, 10)
                    } else {
                        volume = 1.0f
                    }
                    runCatching { playerHelper?.getMediaPlayer()?.setVolume(volume, volume) }
                }
            }

            // Runs for every message, including codes other than FADE_OUT and FADE_IN, writing the
            // current volume to the player again.
            try {
                playerHelper?.getMediaPlayer()?.setVolume(volume, volume)
            } catch (e: Exception) {
            }
            busy = false
        }
    }

    inner class AudioFocusHelper {
        private var pausedTransiently = false
        private var pausedByDuck = false
        private var ducked = false
        private var focusRequest: AudioFocusRequest? = null
        private var focusRequested = false

        /**
         * Lazy, so the system service is fetched only on the first focus request, abandon or
         * change.
         */
        private val audioManager by lazy {
            appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }

        /**
         * A permanent loss arriving while a full-screen ad is showing is dropped: the player is
         * not paused and no flags change.
         */
        private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && AdsConfig.getInstance().isFullScreenAdShowing()) {
                return@OnAudioFocusChangeListener
            }
            applyFocusChange(focusChange)
        }

        val isFocusRequested: Boolean
            get() = focusRequested

        /**
         * focusRequested becomes true even when the request is denied. The last-ad-shown time is
         * reset to 0 on every call.
         */
        fun requestFocus(): Boolean {
            focusRequested = true
            AdsConfig.getInstance().setLastAdShownTime(0L)
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(
                    focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            } else {
                // Built once and reused, since abandonFocus must pass this same request object to
                // release focus on API 26 and later.
                if (focusRequest == null) {
                    @Suppress("DEPRECATION")
                    val audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()

                    // With pause-when-ducked set, the system sends LOSS_TRANSIENT_CAN_DUCK to the
                    // listener instead of lowering the volume itself, so the duck branch below
                    // decides.
                    focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setWillPauseWhenDucked(true)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build()
                }
                audioManager.requestAudioFocus(focusRequest!!) ==
                        AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            }
        }

        /**
         * Before any request on API 26 and later, focusRequest is null and nothing happens;
         * focusRequested is left unchanged.
         */
        fun abandonFocus() {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    audioManager.abandonAudioFocus(focusListener)
                } else {
                    focusRequest?.let {
                        audioManager.abandonAudioFocusRequest(it)
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Preference levels: 0 ignores every loss, 1 pauses on transient loss, 2 also pauses on
         * permanent loss, 3 and 4 also handle ducking by fading or pausing.
         */
        private fun applyFocusChange(focusChange: Int) {
            val focusLevel = PreferenceHelper.getAudioFocusLevels(appContext)
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    val player = playerHelper ?: return
                    // Still playing means this gain ends a duck, so any pending fade-out is
                    // cancelled and volume fades back up to 1.0.
                    if (player.isPlaying()) {
                        ducked = false
                        this@AudioHelper.handler.removeMessages(FADE_OUT)
                        this@AudioHelper.handler.sendEmptyMessage(FADE_IN)
                    } else if (pausedTransiently) {
                        if (PreferenceHelper.getResumeWhenCallEnded(BaseApplication.getInstance()))
                            player.resumeIfNeeded()
                    } else if (pausedByDuck) {
                        player.resumeIfNeeded()
                    }
                    // Both flags are cleared on each gain that reaches here, so a later gain
                    // cannot resume twice.
                    pausedTransiently = false
                    pausedByDuck = false
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    // No gain follows a permanent loss, so any ducked volume is restored here.
                    if (ducked) {
                        ducked = false
                        this@AudioHelper.handler.removeMessages(FADE_OUT)
                        this@AudioHelper.handler.sendEmptyMessage(FADE_IN)
                    }
                    // Clearing focusRequested makes isFocusRequested report false until
                    // requestFocus is called again.
                    if (focusLevel >= 2) {
                        playerHelper?.pause(true)
                        focusRequested = false
                        pausedTransiently = false
                        pausedByDuck = false
                    }
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    if (focusLevel >= 1) {
                        // Playing state is read before pausing, so a player that was already
                        // paused is not resumed on gain.
                        val wasPlaying = playerHelper?.isPlaying() == true
                        playerHelper?.pause()
                        pausedTransiently = wasPlaying
                    }
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    // Levels other than 3 and 4 ignore duck events entirely.
                    when (focusLevel) {
                        3 -> {
                            ducked = true
                            this@AudioHelper.handler.removeMessages(FADE_IN)
                            this@AudioHelper.handler.sendEmptyMessage(FADE_OUT)
                        }

                        4 -> {
                            val wasPlaying = playerHelper?.isPlaying() == true
                            playerHelper?.pause()
                            pausedByDuck = wasPlaying
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val FADE_OUT = 7
        private const val FADE_IN = 8
    }
}
