/*
 * Ends the activity, resuming playback in minimize mode or otherwise restoring the saved position.
 */
package com.obralix.music.ui.video.player

internal fun VideoPlayingActivity.finishMinimizing() {
    if (isInMinimizeMode) {
        playerHelper.start()
    } else {
        playerHelper.seekToSavedPosition()
    }
    if (!isFinishing && !isDestroyed) {
        finish()
    }
}
