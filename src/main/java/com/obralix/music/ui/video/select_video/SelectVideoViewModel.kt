/*
 * Holds the state of a screen for selecting several videos. readIntentExtras fills the select
 * type, playlist, folder, video and id list from the launching intent, and it must run before
 * loadVideos, which reads those values to choose a sort preference and a database query. The
 * LiveData returned by the chosen query is the only source feeding videoListLiveData, and it is
 * swapped out when the sort settings change. The other methods act on a collection of selected
 * videos, either running database writes on the IO dispatcher in viewModelScope or handing the
 * work to VideoUtils and AddToVideoPlaylistHelper.
 */
package com.obralix.music.ui.video.select_video

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.AppModule
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.local.videos.databse.VideoDaoHelper
import com.obralix.music.data.models.videos.PlaylistSpecial
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.video.play_list.AddToVideoPlaylistHelper
import com.obralix.music.utils.VideoUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectVideoViewModel : ViewModel() {

    /**
     * Set from the intent. Decides which sort preferences and query loadVideos uses, and whether
     * addVideosToPlayList acts (types 1 and 5).
     */
    var selectVideoType: Int = 0
        private set
    var playlist: VideoPlaylist? = null
        private set
    var video: Video? = null
        private set

    /**
     * Video ids from the intent; in type 5 they replace the full video list.
     */
    private var videoIdList: LongArray? = null

    private var addToPlaylistHelper: AddToVideoPlaylistHelper? = null
    /**
     * Both this field and videoDaoHelper resolve to AppModule's videoDb; addVideosToPlayList goes
     * through this one.
     */
    private val mVideoDaoHelper: VideoDaoHelper by lazy {
        AppModule.getInstance().videoDb
    }
    val videoListLiveData = MediatorLiveData<List<Video>>()

    /**
     * The source currently feeding videoListLiveData. It starts as a placeholder that was never
     * added, so the first removeSource has nothing to detach.
     */
    private var currentVideoList: LiveData<List<Video>> = MutableLiveData(emptyList())

    private val videoDaoHelper: VideoDaoHelper by lazy {
        AppModule.getInstance().videoDb
    }
    private var folderPath: String = ""
    /**
     * Encoded sort settings of the last query built; -1 makes sure the first loadVideos call
     * always builds one.
     */
    private val lastLoadKey = AtomicInteger(-1)

    fun addToFavouritesPlayList(
        context: BaseActivity,
        videoSelects: Collection<Video>,
        callbackSuccess: ((Boolean) -> Unit)? = null
    ) {
        // Runs on IO; uncaught failures go to the app-wide coroutine exception handler.
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            VideoUtils.addVideosToFavorites(context, videoSelects.toList(), callbackSuccess)
        }
    }

    fun showAddToPlaylistDialog(context: BaseActivity, videoSelects: Collection<Video>) {
        // Created again when the activity is a new one (the screen was rebuilt). Later calls from
        // the same activity reuse it and the playlist it captured.
        if (addToPlaylistHelper?.activity !== context) {
            addToPlaylistHelper = AddToVideoPlaylistHelper(context, context.compositeDisposable, "video_selection")
                .also { it.setSelectedPlaylist(playlist) }
        }
        addToPlaylistHelper?.showAddToPlaylistDialog(null, videoSelects.toList())
    }

    fun addVideosToPlayList(videoSelects: Collection<Video>, callback: () -> Unit) {
        // Does nothing unless the type is 1 or 5 and at least one video is selected.
        if (isSpecialSelectType() && videoSelects.isNotEmpty()) {
            viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
                // Requires a playlist with an id from the intent; the !! operators throw if either
                // is null.
                mVideoDaoHelper.playlistDao.addVideosToPlaylist(playlist!!.playlistId!!, videoSelects.toList())
                // The callback runs on the IO dispatcher thread after the insert returns.
                callback.invoke()
            }
        }
    }

    fun isSpecialSelectType(): Boolean {
        return selectVideoType == 1 || selectVideoType == 5
    }

    fun isFavouritePlaylist(): Boolean {
        return playlist != null && playlist!!.isFavourite
    }

    fun isRecentOrMostPlayed(): Boolean {
        // Compares only ids, against the recent and most-played special playlists.
        return PlaylistSpecial.recentPlaylist.playlistId == playlist?.playlistId ||
                PlaylistSpecial.mostPlayPlaylist.playlistId == playlist?.playlistId
    }

    fun isPlaylistSelectType(): Boolean {
        return selectVideoType == 3
    }

    /**
     * Returns true only when a new query was attached; calling again with the same sort settings
     * returns false and keeps the current source.
     */
    fun loadVideos(context: Context): Boolean {
        val sortBy: Int
        val isAscending: Int
        when (selectVideoType) {
            2 -> {
                sortBy = PreferenceHelper.getVideoSortBy(context)
                isAscending = if (PreferenceHelper.getVideoSortAscending(context)) 1 else 0
            }

            4 -> {
                sortBy = PreferenceHelper.getVideoSortByInFolderDetail(context)
                isAscending = if (PreferenceHelper.getVideoOrderByInFolderDetail(context)) 1 else 0
            }

            3, 1 -> {
                sortBy = PreferenceHelper.getVideoSortByInVideoPlayList(context)
                isAscending = if (PreferenceHelper.getVideoOrderByInVideoPlayList(context)) 1 else 0
            }

            else -> {
                sortBy = PreferenceHelper.getVideoSortBy(context)
                isAscending = if (PreferenceHelper.getVideoSortAscending(context)) 1 else 0
            }
        }
        // isAscending is 0 or 1, so xor 1 flips it: ascending 1 gives descending 0.
        val isDescending = isAscending xor 1
        // Packs the sort field and direction into one key, for example sortBy 3 descending gives
        // 34. The key leaves out type, folder and playlist, so changing only those does not
        // reload.
        val newLoadKey = sortBy * 11 + isDescending
        // getAndSet stores the new key and returns the old one in a single step.
        if (lastLoadKey.getAndSet(newLoadKey) != newLoadKey) {
            // Detach the old query first so that two queries never post into the same list.
            videoListLiveData.removeSource(currentVideoList)
            currentVideoList = when (selectVideoType) {
                4 -> {
                    videoDaoHelper.getVideosInFolderLive(
                        folderPath,
                        sortBy,
                        isAscending == 1
                    )
                }

                3 -> {
                    // Special playlists are always listed in a fixed order
                    when (playlist?.playlistId) {
                        -1000L -> {
                            // For ids -1000 and -1001 the user's sort is ignored, and fixed sort
                            // codes with ascending set to false are passed instead.
                            videoDaoHelper.playlistDao.getVideosInPlaylistLD(
                                playlist!!.playlistId!!,
                                9,
                                false
                            )
                        }

                        -1001L -> {
                            videoDaoHelper.playlistDao.getVideosInPlaylistLD(
                                playlist!!.playlistId!!,
                                8,
                                false
                            )
                        }

                        else -> {
                            videoDaoHelper.playlistDao.getVideosInPlaylistLD(
                                playlist!!.playlistId!!,
                                sortBy,
                                isAscending == 1
                            )
                        }
                    }
                }

                1 -> {
                    // Type 1 lists the videos that are not yet in the playlist, which are the
                    // candidates to add.
                    videoDaoHelper.playlistDao.getVideosNotInPlaylistLD(
                        playlist!!.playlistId!!,
                        sortBy,
                        isAscending == 1
                    )
                }

                5 -> {
                    // With an id list, those videos are loaded by id and no sort argument is
                    // passed; without one, all videos are loaded.
                    videoIdList?.let { videoDaoHelper.getVideosByIds(it.toList()) } ?: videoDaoHelper.getVideosLive(sortBy, isDescending)
                }

                else -> videoDaoHelper.getVideosLive(sortBy, isDescending)
            }
            videoListLiveData.addSource(currentVideoList) {
                // postValue lets the sources emit from any thread; updates that arrive close
                // together may be merged into the latest one.
                videoListLiveData.postValue(it)
            }
            return true
        }
        return false
    }

    fun readIntentExtras(intent: Intent) {
        // Each extra is read only when present, so missing extras leave earlier values untouched.
        if (intent.hasExtra("EXTRA_DATA_PLAYLIST")) {
            // The typed getSerializableExtra exists from API 33; older versions use the untyped
            // call with a safe cast, which gives null on a wrong type.
            playlist = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("EXTRA_DATA_PLAYLIST") as? VideoPlaylist
            } else
                intent.getSerializableExtra("EXTRA_DATA_PLAYLIST", VideoPlaylist::class.java)
        }
        if (intent.hasExtra("EXTRA_DATA_FOLDER"))
            folderPath = intent.getStringExtra("EXTRA_DATA_FOLDER") ?: ""
        if (intent.hasExtra("EXTRA_VIDEO")) {
            video = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("EXTRA_VIDEO") as? Video
            } else
                intent.getSerializableExtra("EXTRA_VIDEO", Video::class.java)
        }
        if (intent.hasExtra("EXTRA_SELECT_VIDEO_TYPE")) {
            selectVideoType = intent.getIntExtra("EXTRA_SELECT_VIDEO_TYPE", 0)
        }
        if (intent.hasExtra("EXTRA_VIDEO_ID_LIST")) {
            videoIdList = intent.getLongArrayExtra("EXTRA_VIDEO_ID_LIST")
        }
    }

    fun removePlayList(videoSelects: Collection<Video>) {
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            // Does nothing when there is no playlist id.
            playlist?.playlistId?.let {
                videoDaoHelper.playlistDao.removeVideosFromPlaylist(it, videoSelects.toList())
            }
        }
    }

    fun deleteVideos(context: Context, videoSelects: Collection<Video>) {
        // Passes the selection to VideoUtils' confirm-delete flow; nothing is deleted in this
        // method itself.
        VideoUtils.confirmDeleteVideos(context, videoSelects.toList(), "video_selection")
    }

    fun shareVideos(context: Context, videoSelects: Collection<Video>) {
        VideoUtils.shareVideos(context, videoSelects.toList())
    }
}
