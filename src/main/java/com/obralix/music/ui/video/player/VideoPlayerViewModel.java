package com.obralix.music.ui.video.player;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.g0_2;

import com.obralix.music.data.models.videos.Video;

import app.di.AppModule;

import java.util.Set;

/**
 * Holds no state. Every getter reads from the shared video database in AppModule.
 */
public final class VideoPlayerViewModel extends ViewModel {

    public final g0_2<Set<Long>> getVideoIds() {
        return AppModule.getInstance().getVideoDb().getVideoIds();
    }

    public final g0_2<Set<Long>> getFavoriteVideoIds() {
        return AppModule.getInstance().getVideoDb().getFavorites().getIds();
    }

    public final g0_2<Long> getCurrentVideoId() {
        return AppModule.getInstance().getVideoDb().getCurrentVideoId();
    }

    public final Video getVideoById(long id) {
        return AppModule.getInstance().getVideoDb().getVideo(id);
    }
}
