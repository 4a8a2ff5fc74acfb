/*
 * Loads the video list for one of three modes and exposes it through resultLiveData: a folder when
 * a folder path was passed in, a playlist when a playlist was passed in, and all videos otherwise.
 * readArguments must run before reload, because the mode checks read folderPath and playlist.
 * reload reads that mode's sort preferences and hands them to loadVideos. loadVideos swaps which
 * DAO LiveData feeds the mediator, and it skips the swap when the sort is the same as on the last
 * call.
 */
package com.obralix.music.ui.video.details

import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.PlaylistSpecial
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoPlaylist
import app.di.AppModule
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class VideoListViewModel : ViewModel() {
    var playlist: VideoPlaylist? = null
        private set

    /**
     * Each emission is a pair: a Boolean flag, which is always false here, and the current video
     * list.
     */
    val resultLiveData = MediatorLiveData<Pair<Boolean, List<Video>>>()

    /**
     * Replaced on every load that is not skipped; it starts as an empty list that is never added
     * as a source.
     */
    private var videosLiveData: LiveData<List<Video>> = MutableLiveData(emptyList())
    private val videoDaoHelper by lazy { AppModule.getInstance().videoDb }
    private var isLoading = AtomicBoolean(false)
    /**
     * Starts at -1, a value no real key can take, so the first load always runs.
     */
    private val lastRequestKey = AtomicInteger(-1)

    var folderPath = ""
        private set

    private fun loadVideos(
        sortBy: Int,
        sortAscending: Boolean
    ): Boolean {
        // Encodes the sort as a single integer, with ascending adding 0 and descending adding 1.
        // For example, sortBy 2 descending gives 9 and ascending gives 8. The key does not include
        // the mode.
        val requestKey = sortBy * 4 + if (sortAscending) 0 else 1
        // getAndSet stores the new key and returns the old one in a single atomic step, so a
        // repeated request with the same sort returns false and runs no query.
        val prevKey = lastRequestKey.getAndSet(requestKey)
        if (prevKey == requestKey) return false

        // Detaches the previous query first, so its later emissions no longer reach
        // resultLiveData.
        resultLiveData.removeSource(videosLiveData)
        videosLiveData = when {
            // Folder mode is checked first, so it wins if both a folder path and a playlist were
            // supplied.
            isFolderMode() -> {
                videoDaoHelper.getVideosInFolderLive(folderPath, sortBy, sortAscending)
            }

            isPlaylistMode() -> {
                val playlistDao = videoDaoHelper.playlistDao
                // The special playlists -1000 and -1001 always use their own fixed sort
                when (playlist?.playlistId) {
                    -1000L -> playlistDao.getVideosInPlaylistLD(
                        playlistId = playlist!!.playlistId!!,
                        sortOrder = 9,
                        isDisplaySort = false
                    )

                    -1001L -> playlistDao.getVideosInPlaylistLD(
                        playlistId = playlist!!.playlistId!!,
                        sortOrder = 8,
                        isDisplaySort = false
                    )

                    else -> playlistDao.getVideosInPlaylistLD(
                        playlistId = playlist!!.playlistId!!,
                        sortOrder = sortBy,
                        isDisplaySort = sortAscending
                    )
                }

            }

            else -> {
                // This DAO call takes the direction as an Int: 0 for ascending and 1 for
                // descending.
                videoDaoHelper.getVideosLive(
                    sortBy,
                    if (sortAscending) 0 else 1,
                )
            }
        }

        resultLiveData.addSource(videosLiveData) {
            resultLiveData.value = false to it
        }
        return true
    }

    fun resultLiveData() = resultLiveData
    /**
     * Returns whichever source is current at call time; an observer attached earlier keeps
     * watching the replaced one.
     */
    fun getVideos() = videosLiveData

    fun isFolderMode() = folderPath.isNotEmpty()

    fun isPlaylistMode() = playlist != null

    fun isSpecialPlaylist() =
        PlaylistSpecial.recentPlaylist.playlistId == playlist?.playlistId
                || PlaylistSpecial.mostPlayPlaylist.playlistId == playlist?.playlistId

    /**
     * Uses the same mode order as loadVideos, so each mode reads its own pair of sort preferences.
     */
    fun reload(context: Context): Boolean {
        val sortBy: Int
        val sortAscending: Boolean
        when {
            isFolderMode() -> {
                sortBy = PreferenceHelper.getVideoSortByInFolderDetail(context)
                sortAscending = PreferenceHelper.getVideoOrderByInFolderDetail(context)
            }

            isPlaylistMode() -> {
                sortBy = PreferenceHelper.getVideoSortByInVideoPlayList(context)
                sortAscending = PreferenceHelper.getVideoOrderByInVideoPlayList(context)
            }

            else -> {
                sortBy = PreferenceHelper.getVideoSortBy(context)
                sortAscending = PreferenceHelper.getVideoSortAscending(context)
            }
        }
        return loadVideos(sortBy, sortAscending)
    }

    /**
     * A field is only overwritten when its key is present, so a missing key keeps the earlier
     * value.
     */
    fun readArguments(arguments: Bundle?) {
        arguments?.run {
            if (containsKey(VideoListFragment.folderPathExtra)) {
                folderPath = getString(VideoListFragment.folderPathExtra, "")
            }
        }

        arguments?.run {
            if (containsKey(VideoListFragment.playlistExtra)) {
                // Below API 33 the untyped getSerializable is used with a safe cast, which gives
                // null for a wrong type; from API 33 the typed overload is used.
                playlist =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) getSerializable(
                        VideoListFragment.playlistExtra
                    ) as? VideoPlaylist
                    else @Suppress("DEPRECATION") getSerializable(
                        VideoListFragment.playlistExtra,
                        VideoPlaylist::class.java
                    )
            }
        }
    }
}
