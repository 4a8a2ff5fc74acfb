/*
 * Contract for an ordered video playlist with a current item, a position, favorites, reordering
 * and change listeners.
 */
package com.obralix.music.ui.video.player;

import com.obralix.music.data.models.videos.Video;

import java.util.List;
import java.util.Set;

public interface VideoQueue {
    public void addToQueue(List<Video> videoList);

    public void setQueue(List<Video> videoList, int startIndex);

    public void setFavoriteIds(Set<Long> favoriteIds);

    /**
     * When arguments are omitted, VideoQueueDefaults supplies isForward as true and
     * manualOperation as false.
     */
    public Video getNextVideo(boolean isForward,boolean manualOperation);

    public Video getCurrentVideo();

    public void setCurrentVideo(Video v);

    public List<Video> getVideoList();

    /**
     * Alias that returns the same list as getVideoList.
     */
    default List<Video> getVideos() {
        return getVideoList();
    }

    public void reset();

    public void removeAllVideos();

    public void moveItem(int from, int to);

    public void addListener(ValueChangeListener valueChangeListener);

    public void removeListener(ValueChangeListener valueChangeListener);

    public void playVideo(Video v);

    public int getPosition();
}
