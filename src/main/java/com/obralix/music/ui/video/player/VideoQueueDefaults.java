/*
 * Calls getNextVideo with omitted arguments filled in from a bit mask.
 */
package com.obralix.music.ui.video.player;

import com.obralix.music.data.models.videos.Video;

public final class VideoQueueDefaults {

    public static Video getNextVideoDefault(VideoQueue videoQueue, boolean isForward, boolean isManualOperation, int mask, Object reserved) {
        if (reserved != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getNextVideo");
        }
        // Bit 1 forces isForward true and bit 2 forces manualOperation false, so mask 3 always
        // calls getNextVideo(true, false).
        return videoQueue.getNextVideo((mask & 1) != 0 || isForward, (mask & 2) == 0 && isManualOperation);
    }
}
