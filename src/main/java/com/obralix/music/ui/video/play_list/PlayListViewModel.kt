/*
 * Holds the video playlist list and a change signal for the special playlists. loadPlayLists adds
 * the favorite and video-count sources once, guarded by an AtomicBoolean, and swaps the playlist
 * query source only when the sort settings change. deleteEmptyPlayList removes playlists with zero
 * videos on the IO dispatcher.
 */
package com.obralix.music.ui.video.play_list

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.AppModule
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.PlaylistSpecial
import com.obralix.music.data.models.videos.VideoPlaylist
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayListViewModel : ViewModel() {
    private val videoDaoHelper by lazy { AppModule.getInstance().videoDb }
    val playlistsLiveData = MediatorLiveData<List<VideoPlaylist>>()
    /**
     * Carries no count itself: it emits -99999 after favorites change and -1001 after the video
     * count changes, while the counts are written into the PlaylistSpecial objects.
     */
    val specialPlaylistIdLiveData = MediatorLiveData<Long>()
    private var loaded = AtomicBoolean(false)
    private var currentPlaylistSource: LiveData<List<VideoPlaylist>> = MutableLiveData()
    /**
     * Starts at -1 so the first loadPlayLists call always builds a query.
     */
    private val lastQueryKey = AtomicInteger(-1)

    fun deleteEmptyPlayList(list: List<VideoPlaylist>?, callBack: () -> Unit) {
        // For null or empty input the callback runs at once on the calling thread.
        if (list.isNullOrEmpty()) {
            callBack()
            return
        }
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            // Only playlists with videoCount 0 are deleted; callBack then runs on the IO thread.
            videoDaoHelper.playlistDao.deletePlaylists(list.filter { it.videoCount == 0 })
            callBack()
        }
    }

    fun loadPlayLists(context: Context): Boolean {
        val favoritePlaylistLD = videoDaoHelper.playlistDao.getFavoriteChangeLD()
        if (!loaded.getAndSet(true)) {
            specialPlaylistIdLiveData.addSource(favoritePlaylistLD) { songIDs ->
                PlaylistSpecial.favoritePlaylist.videoCount = songIDs.size
                specialPlaylistIdLiveData.value = -99999L
            }

            specialPlaylistIdLiveData.addSource(
                AppModule.getInstance().videoDb.playlistDao.getVideoCountLD()
            ) { count ->
                PlaylistSpecial.mostPlayPlaylist.videoCount = count
                // Most-played and recent both take the same total video count.
                PlaylistSpecial.recentPlaylist.videoCount = count
                specialPlaylistIdLiveData.value = -1001L
            }
        }
        val sortedBy = PreferenceHelper.getVideoOrderByPlayList(context)
        val sortAscending = PreferenceHelper.getVideoPlayListSortAscending(context)
        // The query is only rebuilt when the sort field or direction changes
        val newKey = sortedBy * 11 + if (sortAscending) 0 else 1
        if (lastQueryKey.getAndSet(newKey) != newKey) {
            // Removing the old source first stops the previous query from still pushing stale
            // lists.
            playlistsLiveData.removeSource(currentPlaylistSource)
            currentPlaylistSource =
                videoDaoHelper.playlistDao.getPlaylistsLD(sortedBy, sortAscending)
            playlistsLiveData.addSource(currentPlaylistSource) { list ->
                playlistsLiveData.value = list
            }
            // True means a new query source was attached; false means the sort settings did not
            // change.
            return true
        }
        return false
    }
}
