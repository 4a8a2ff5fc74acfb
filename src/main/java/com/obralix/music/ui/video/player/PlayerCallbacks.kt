/*
 * Declares the player's event hooks, each with a default body so an implementer overrides only the
 * events it needs; by default, onError returns true and getLifecycle returns null.
 */
package com.obralix.music.ui.video.player

import android.media.MediaPlayer
import androidx.lifecycle.Lifecycle

interface PlayerCallbacks {

    fun onCreate() {
    }

    fun onPrepared(mediaPlayer: MediaPlayer?) {
    }

    fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        return true
    }

    fun onPause() {
    }

    fun onCompletion(mediaPlayer: MediaPlayer?) {
    }

    fun onProgress(currentPosition: Int) {
    }

    fun onResume() {
    }

    fun onStopped(mediaPlayer: MediaPlayer?) {
    }

    fun getLifecycle(): Lifecycle? {
        return null
    }

    fun showMessage(text: String) {
    }

    fun onDestroy() {
    }

    fun onVideoSizeChanged(mediaPlayer: MediaPlayer?, videoWidth: Int, videoHeight: Int) {

    }
}
