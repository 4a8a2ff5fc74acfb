/*
 * Supplies the video list, sorted by the saved preferences, and optionally a playlist-based list,
 * both as MediatorLiveData. loadVideos reads the sort settings and passes them to fetchVideos,
 * which rebinds each mediator to a new database source. It removes the old source first, so only
 * the latest query feeds each mediator.
 */
package com.obralix.music.ui.video.local

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.di.AppModule
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.local.videos.databse.VideoDaoHelper
import com.obralix.music.data.models.videos.Video

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class VideoViewModel: ViewModel() {

    val videoResult = MediatorLiveData<Pair<Boolean, List<Video>>>()
    private var resultSource: LiveData<List<Video>> = MutableLiveData()
    val localVideos = MediatorLiveData<List<Video>>()
    private var localSource: LiveData<List<Video>> = MutableLiveData()
    private var isLoading = AtomicBoolean(false)
    /**
     * Starts at -1, which loadVideos cannot produce because its sortOrder is only 0 or 1, so the
     * first load always queries.
     */
    private val lastRequestKey = AtomicInteger(-1)
    private val videoDaoHelper: VideoDaoHelper by lazy { AppModule.getInstance().videoDb }

    private fun fetchVideos(context: Context, sortBy: Int, sortOrder: Int): Boolean {
        if (PreferenceHelper.getShowSectionRecentlyTabVideo(context)){
            localVideos.removeSource(localSource)
            localSource = videoDaoHelper.playlistDao.getVideosLD(1,-1)
            localVideos.addSource(localSource) {
                localVideos.postValue(it)
            }
        }
        // Skip reloading when the sort settings are unchanged and results are already present
        val requestKey = sortBy * 4 + sortOrder
        // getAndSet stores the new key even when the method goes on to reload. For example, sortBy
        // 2 descending gives 2*4+1 = 9, and a repeat call with 9 returns false only while the
        // current list is non-empty.
        if (lastRequestKey.getAndSet(requestKey) == requestKey && videoResult.value?.second.isNullOrEmpty().not()) {
            return false
        }
        videoResult.removeSource(resultSource)
        resultSource = videoDaoHelper.getVideosLive(sortBy, sortOrder)
        videoResult.addSource(resultSource) {
            videoResult.postValue(false to it)
        }
        return true
    }

    /**
     * Returns the source fetchVideos last attached, or an empty MutableLiveData before any load.
     */
    fun getResultSource(): LiveData<List<Video>> = resultSource

    fun loadVideos(context: Context): Boolean {
        val sortBy = PreferenceHelper.getVideoSortBy(context)
        val sortOrder = if (PreferenceHelper.getVideoSortAscending(context)) 0 else 1
        return fetchVideos(context, sortBy, sortOrder)
    }
}
