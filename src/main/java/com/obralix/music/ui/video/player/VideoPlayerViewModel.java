package com.obralix.music.ui.video.player;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;

import com.obralix.music.data.models.videos.Video;

import app.di.AppModule;

import java.util.Set;

/**
 * Holds no state. Every getter reads from the shared video database in AppModule.
 */
public final class VideoPlayerViewModel extends ViewModel {

    public final LiveData<Set<Long>> getVideoIds() {
        return AppModule.getInstance().getVideoDb().getVideoIds();
    }

    public final LiveData<Set<Long>> getFavoriteVideoIds() {
        return AppModule.getInstance().getVideoDb().getFavorites().getIds();
    }

    public final LiveData<Long> getCurrentVideoId() {
        return AppModule.getInstance().getVideoDb().getCurrentVideoId();
    }

    public final Video getVideoById(long id) {
        return AppModule.getInstance().getVideoDb().getVideo(id);
    }
}
