/*
 * Binds the video playback service again with a new PlayerServiceConnection, through the
 * VideoServiceHelper companion singleton.
 */
package com.obralix.music.services.video;

import android.content.Context;

import com.obralix.music.ui.video.player.PlayerServiceConnection;

public final class VideoServiceHelper2 {

    public static void resetPlayer(final Context context) {

        VideoServiceHelper.Companion.getInstance().bindVideoService(context, new PlayerServiceConnection());
    }

}
