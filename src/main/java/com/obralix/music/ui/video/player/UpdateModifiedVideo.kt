/*
 * Pushes an edited video into the queue, and when its id matches the current entity it also
 * replaces the current video and title.
 */
package com.obralix.music.ui.video.player

import com.obralix.music.data.models.videos.Video

internal fun VideoPlayingActivity.updateModifiedVideo(video: Video) {
    currentEntity?.let { entity ->
        if (video.id == entity.id) {
            currentVideo = video
            refreshTitle()
        }
    }
    videoPlayerManager.queueManager.updateVideo(video)
}
