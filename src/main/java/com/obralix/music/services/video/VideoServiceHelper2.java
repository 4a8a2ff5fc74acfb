package com.obralix.music.services.video;

import android.content.Context;

public final class VideoServiceHelper2 {

    static {
        // Reading the Companion field initializes VideoService.Connection when this class is
        // loaded.
        VideoService.Connection.Companion companion = VideoService.Connection.Companion;
    }

    public static void bindVideoService(final Context context) {

        VideoService.Connection.Companion.bind(context);
    }

}
