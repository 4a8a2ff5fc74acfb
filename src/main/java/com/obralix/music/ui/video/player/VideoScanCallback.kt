/*
 * Scan-finished callback that ignores the scanned list and, on the IO coroutine context in the
 * activity's lifecycle scope, retries playback unless the activity is already destroyed.
 */
package com.obralix.music.ui.video.player

import androidx.lifecycle.lifecycleScope
import com.obralix.music.data.models.videos.VideoEntity
import com.obralix.music.utils.CoroutineContexts
import kotlinx.coroutines.launch

internal class VideoScanCallback(
    private val activity: VideoPlayingActivity
) : (List<VideoEntity>) -> Unit {
    override fun invoke(data: List<VideoEntity>) {
        activity.lifecycleScope.launch(CoroutineContexts.ioContext) {
            if (!activity.isDestroyed) {
                activity.tryPlayVideo(false)
            }
        }
    }
}
