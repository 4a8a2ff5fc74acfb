/*
 * Supplies the VideoPlayerManager singleton as a no-argument function.
 */
package com.obralix.music.ui.video.player

internal object VideoPlayerManagerProvider : () -> VideoPlayerManager {
    override fun invoke(): VideoPlayerManager = VideoPlayerManager.getInstance()
}
