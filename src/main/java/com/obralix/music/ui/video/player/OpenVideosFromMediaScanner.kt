/*
 * Replaces the playback queue with the given videos starting at index zero, refreshes controls and
 * player state on the UI handler, shows the empty view, and can warn that the scanner found
 * nothing.
 */
package com.obralix.music.ui.video.player

import android.widget.Toast
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.videos.Video
import com.utility.DebugLog
import com.utility.UtilsLib

internal fun VideoPlayingActivity.openVideosFromMediaScanner(
    openVideos: ArrayList<Video>,
    showErrorNotFound: Boolean
) {
    DebugLog.loge("setQueueAndPos, openVideos: " + openVideos.size)
    videoPlayerManager.queueManager.setQueueAndPos(openVideos, 0)
    uiHandler.post {
        // Controls are disabled only while the guide is showing, and a null buttons view counts as
        // not showing.
        playerHelper.setControlsEnabled(buttons?.isGuideShowing() != true)
        refreshPlayerState()
    }
    showEmpty()
    if (showErrorNotFound) {
        UtilsLib.showToast(
            contextRef,
            getString(R.string.msg_error_new_media_scanner_not_found),
            Toast.LENGTH_LONG
        )
    }
}
