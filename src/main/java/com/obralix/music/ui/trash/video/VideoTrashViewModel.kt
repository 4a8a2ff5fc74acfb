package com.obralix.music.ui.trash.video

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.AppModule
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.local.videos.databse.VideoDaoHelper
import com.obralix.music.data.models.videos.Video
import com.obralix.music.utils.VideoUtils
import app.media.IntervalPreferences
import java.util.concurrent.atomic.AtomicLong

/**
 * Exposes trashed videos through a MediatorLiveData, so the DAO query can be swapped while
 * observers stay attached.
 */
class VideoTrashViewModel : ViewModel() {
    
    private val videoDao: VideoDaoHelper by lazy { AppModule.getInstance().getVideoDb() }
    
    val videos = MediatorLiveData<List<Video>>()
    
    private var currentVideosSource: LiveData<List<Video>> = MutableLiveData(emptyList())
    /**
     * Last key a query was built for.
     */
    private val lastFilterCondition = AtomicLong(0)

    /**
     * Last sort and filter settings a query was built for. loadVideos compares against them to
     * skip rebuilding an identical query.
     */
    private var lastFilterSettings: List<Any>? = null
    
    fun loadVideos(context: Context) {
        val sortedBy = PreferenceHelper.getVideoSortByInTrash(context)
        // 1 means descending, 0 ascending.
        val sortDescending = if (!PreferenceHelper.getVideoSortAscendingInTrash(context)) 1 else 0
        val duration = IntervalPreferences.getInstance(context).getVideoDeletedCutoffTime()
        // Key of the current sort and filter settings; the query is only replaced when it changes
        val currentFilterCondition = sortedBy * 11 + sortDescending * 6 + duration
        val currentFilterSettings = listOf(sortedBy, sortDescending, duration)

        // The settings are compared as a whole, since different settings can share the same key.
        lastFilterCondition.set(currentFilterCondition)
        if (lastFilterSettings != currentFilterSettings) {
            lastFilterSettings = currentFilterSettings
            // The old source is removed first so a stale query can no longer push values into
            // videos.
            videos.removeSource(currentVideosSource)
            currentVideosSource = videoDao.getTrashVideos(sortedBy, sortDescending, duration)
            videos.addSource(currentVideosSource) { list ->
                this@VideoTrashViewModel.videos.value = list
            }
        }
    }
    
    fun restoreVideos(context: Context, videoSelectedList: MutableCollection<Video>, trackingName: String?) {
        // The selection is copied into a new list before the dialog gets it.
        VideoUtils.showRestoreConfirmDialog(context, videoSelectedList.toList(), trackingName)
    }

    fun deleteVideos(context: Context, videoSelectedList: MutableCollection<Video>, trackingName: String?) {
        VideoUtils.showDeleteConfirmDialog(context, videoSelectedList.toList(), trackingName)
    }
}
