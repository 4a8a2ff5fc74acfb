/*
 * Maps the VideoQueue interface onto VideosManager, which holds the queue, current video,
 * favorites and listeners. Every instance of this class works on that same shared state.
 */
package com.obralix.music.ui.video.player

import com.obralix.music.data.models.videos.Video

// Delegates every call to VideosManager
internal class VideoDataSourceImpl : VideoQueue {
    /**
     * This is read on each access and not cached, so it always reflects the list VideosManager
     * holds at that moment.
     */
    override val videoList: List<Video>
        get() = VideosManager.getVideoList()

    override val currentVideo: Video?
        get() = VideosManager.getCurrentVideo()

    override fun setVideoList(list: List<Video>) {
        VideosManager.setVideoList(list)
    }

    /**
     * forward and loop are passed on unchanged, so any null result comes from VideosManager.
     */
    override fun getNextVideo(forward: Boolean, loop: Boolean): Video? {
        return VideosManager.getNextVideo(forward, loop)
    }

    override fun setFavoriteIds(ids: Set<Long>) {
        VideosManager.setFavoriteIds(ids)
    }

    override fun setCurrentVideo(video: Video) {
        VideosManager.setCurrentVideo(video)
    }

    override fun setVideoListAt(videos: List<Video>, index: Int) {
        VideosManager.setVideoListAt(videos, index)
    }

    override fun getPosition(): Int {
        return VideosManager.getPosition()
    }

    override fun reset() {
        VideosManager.reset()
    }

    override fun moveVideo(fromIndex: Int, toIndex: Int) {
        VideosManager.moveVideo(fromIndex, toIndex)
    }

    override fun removeListener(listener: ValueChangeListener) {
        VideosManager.removeListener(listener)
    }

    override fun clearQueue() {
        VideosManager.clearQueue()
    }

    /**
     * The listener is registered with VideosManager itself, so any instance of this class can
     * later remove it.
     */
    override fun addListener(listener: ValueChangeListener) {
        VideosManager.addListener(listener)
    }

    override fun removeVideo(video: Video) {
        VideosManager.removeVideo(video)
    }
}
