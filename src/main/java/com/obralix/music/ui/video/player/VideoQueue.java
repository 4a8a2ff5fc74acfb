package com.obralix.music.ui.video.player;

import com.obralix.music.data.models.videos.Video;

import java.util.List;
import java.util.Set;

/**
 * Ordered video list with a current video and position. Listeners are ValueChangeListener
 * callbacks.
 */
public interface VideoQueue {
    public void setVideoList(List<Video> videoList);

    public void setVideoListAt(List<Video> videoList, int startIndex);

    public void setFavoriteIds(Set<Long> favoriteIds);

    /**
     * Callers that skip arguments go through VideoQueueDefaults.getNextVideoDefault.
     */
    public Video getNextVideo(boolean isForward,boolean manualOperation);

    public Video getCurrentVideo();

    public void setCurrentVideo(Video v);

    public List<Video> getVideoList();

    public void reset();

    public void clearQueue();

    public void moveVideo(int from, int to);

    public void addListener(ValueChangeListener valueChangeListener);

    public void removeListener(ValueChangeListener valueChangeListener);

    public void removeVideo(Video v);

    public int getPosition();
}
