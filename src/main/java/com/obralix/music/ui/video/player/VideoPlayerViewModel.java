/*
 * Exposes video database streams and lookups to the video player screen, fetching the database
 * from the AppModule singleton on every call instead of holding it.
 */
package com.obralix.music.ui.video.player;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;

import com.obralix.music.data.models.videos.Video;

import app.di.AppModule;

import java.util.Set;

public final class VideoPlayerViewModel extends ViewModel {

    public final LiveData<Set<Long>> getVideoIdsLiveData() {
        return AppModule.getInstance().getVideoDb().getVideoIds();
    }

    public final LiveData<Set<Long>> getFavoriteIdsLiveData() {
        return AppModule.getInstance().getVideoDb().getPlaylistDao().getFavoriteChangeLD();
    }

    public final LiveData<Long> getModifiedVideoIdLiveData() {
        return AppModule.getInstance().getVideoDb().getModifiedVideoId();
    }

    /**
     * Unlike the other getters, this returns a Video directly, not LiveData.
     */
    public final Video getVideo(long id) {
        return AppModule.getInstance().getVideoDb().getVideo(id);
    }
}
