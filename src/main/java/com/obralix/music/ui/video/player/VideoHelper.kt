/*
 * Connects a video player's audio to system audio focus and to the owning screen's lifecycle. If
 * the context is a LifecycleOwner, starting registers a receiver that pauses when audio becomes
 * noisy, and stopping abandons focus and unregisters that receiver. The inner AudioFocusController
 * requests focus and turns focus changes into pause, resume or volume fades on the shared
 * controller. Fades run through VolumeFadeHandler on the main looper, which moves a volume value
 * in steps 10 ms apart and applies it to the controller's player. Every action goes through the
 * controller field with safe calls, so it has no effect until that field is set.
 */
package com.obralix.music.ui.video.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import com.obralix.music.BaseApplication
import playback.PlaybackManager
import settings.AppSettings

class VideoHelper(val context: Context) : DefaultLifecycleObserver {
    val audioFocusController = AudioFocusController()

    inner class AudioFocusController {

        private val audioManager: AudioManager by lazy {
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        private val focusListener: AudioManager.OnAudioFocusChangeListener =
            AudioManager.OnAudioFocusChangeListener { focusChange -> onAudioFocusChanged(focusChange) }

        private var focusRequest: AudioFocusRequest? = null

        private fun onAudioFocusChanged(focusChange: Int) {
            // The playback manager may ask to ignore a focus loss
            if (focusChange == AUDIOFOCUS_LOSS && PlaybackManager.getInstance().shouldIgnoreFocusLoss()) return
            handleFocusChange(focusChange)
        }

        private fun handleFocusChange(focusChange: Int) {
            // Both flags are cleared on gain only when a controller exists, because the reset sits
            // inside the let block.
            when (focusChange) {
                AUDIOFOCUS_GAIN -> {
                    // A player that is still playing on gain was ducked rather than paused, so it
                    // is faded back up, and any pending fade-down is cancelled so the two fades
                    // don't fight.
                    controller?.let {
                        if (it.isPlaying()) {
                            handler.removeMessages(MSG_VOLUME_FADE_DOWN)
                            handler.sendEmptyMessage(MSG_VOLUME_FADE_UP)
                        } else if (wasPlayingBeforeLoss) {
                            // After a transient pause, playback resumes only if the app setting
                            // allows it.
                            if (AppSettings.shouldResumeOnFocusGain(BaseApplication.instance)) {
                                it.play()
                            }
                        } else if (wasPausedByTransientLoss) {
                            it.play()
                        }
                        wasPlayingBeforeLoss = false
                        wasPausedByTransientLoss = false
                    }
                }

                AUDIOFOCUS_LOSS -> {
                    // Clearing the flags here means a later gain never resumes playback that a
                    // permanent loss stopped.
                    controller?.pause()
                    wasPlayingBeforeLoss = false
                    wasPausedByTransientLoss = false
                }

                AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // The playing state is read before pausing, because after pause() it would
                    // always read false and the next gain could not tell that playback should
                    // resume.
                    val wasPlaying = controller?.isPlaying() ?: false
                    controller?.pause()
                    wasPlayingBeforeLoss = wasPlaying
                }

                // Cancelling fade-up first stops an unfinished fade from pushing the volume back
                // up while ducking.
                AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    handler.removeMessages(MSG_VOLUME_FADE_UP)
                    handler.sendEmptyMessage(MSG_VOLUME_FADE_DOWN)
                }
            }
        }

        private var wasPlayingBeforeLoss = false
        private var wasPausedByTransientLoss = false


        // On O and later this does nothing if requestFocus never built a request, since only that
        // stored object can be released.
        fun abandonFocus() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocus(focusListener)
            } else {
                focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            }
        }

        fun requestFocus(): Boolean {
            // The PlaybackManager's focus request time is reset to 0 before every request,
            // whichever API path is taken.
            PlaybackManager.getInstance().setFocusRequestTime(0L)


            val audioFocusRequest: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(
                    focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            } else {
                val playbackAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()
                // The request is built once and reused, so abandonFocus releases the same object
                // that was requested. Because it asks to pause when ducked, the system sends
                // CAN_DUCK to the listener instead of lowering the volume itself, and the
                // handler's fade-down does the ducking.
                if (focusRequest == null) focusRequest =
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setWillPauseWhenDucked(true)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build()
                audioManager.requestAudioFocus(focusRequest!!)
            }

            // Only a result equal to AUDIOFOCUS_GAIN counts as success; any other code returns
            // false.
            return when (audioFocusRequest) {
                AudioManager.AUDIOFOCUS_GAIN -> true
                else -> false
            }
        }
    }

    val handler = VolumeFadeHandler(Looper.getMainLooper())
    /**
     * Set by the owner of the player; while it is null, focus changes, noisy events and fades do
     * nothing.
     */
    var controller: VideoPlayingActivity.PlayerController? = null

    private val noisyIntentFilter = IntentFilter(ACTION_AUDIO_BECOMING_NOISY)

    private val noisyReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION_AUDIO_BECOMING_NOISY) {
                controller?.pause()
            }
        }
    }

    init {
        // Other contexts are never observed, so for them the noisy receiver is never registered
        // and focus is not abandoned automatically.
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(this)
        }
    }

    private fun registerNoisyReceiver() {
        try {
            context.registerReceiver(noisyReceiver, noisyIntentFilter)
        } catch (ignored: Exception) {
        }
    }

    private fun unregisterNoisyReceiver() {
        // Focus is abandoned here, so each stop of the lifecycle owner also gives up audio focus.
        audioFocusController.abandonFocus()
        try {
            // Exceptions are swallowed, so unregistering a receiver that was never registered,
            // such as after a failed register, does not crash.
            context.unregisterReceiver(noisyReceiver)
        } catch (ignored: Exception) {
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        registerNoisyReceiver()
    }

    override fun onStop(owner: LifecycleOwner) {
        unregisterNoisyReceiver()
    }

    companion object {

        const val MSG_VOLUME_FADE_DOWN = 7

        const val MSG_VOLUME_FADE_UP = 8
    }

    inner class VolumeFadeHandler(looper: Looper) : Handler(looper) {
        /**
         * Kept between 0.2 and 1.0 by the clamps in handleMessage.
         */
        private var volume = 1.0f

        private var isReleased = false

        @Volatile
        private var isHandling = false

        private val lock = Any()

        override fun handleMessage(msg: Message) {
            synchronized(lock) {
                if (isReleased) return
                isHandling = true
            }
            // Fade-down subtracts 0.05 per step, so from 1.0 it reaches the 0.2 floor after about
            // 16 steps (about 160 ms). Fade-up adds 0.03, so from 0.2 it takes about 27 steps to
            // reach 1.0. Each step re-posts itself until the limit is reached, and the limit is
            // then set exactly.
            when (msg.what) {
                MSG_VOLUME_FADE_DOWN -> {
                    volume -= .05f
                    if (volume > 0.2f) {
                        sendEmptyMessageDelayed(MSG_VOLUME_FADE_DOWN, 10)
                    } else {
                        volume = 0.2f
                    }
                }

                MSG_VOLUME_FADE_UP -> {
                    volume += .03f
                    if (volume < 1.0f) {
                        sendEmptyMessageDelayed(MSG_VOLUME_FADE_UP, 10)
                    } else {
                        volume = 1.0f
                    }
                }
            }
            try {
                // The same value goes to both channels after every step, and failures from the
                // player are ignored.
                controller?.getPlayer()?.setVolume(volume, volume)
            } catch (ignored: Exception) {
            }
            isHandling = false
        }
    }
}
