/*
 * Declares the video data operations the app uses and hands out one shared VideoDaoHelperImpl.
 * getInstance starts the database build in the background on first use and returns immediately.
 * Calls made before the build finishes block inside the implementation until the database is
 * assigned. The two default methods are plain aliases.
 */
package com.obralix.music.data.local.videos.databse

import android.content.Context
import androidx.lifecycle.LiveData
import com.obralix.music.data.local.videos.daos.PlaylistDao
import com.obralix.music.data.models.videos.VExtension
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoEntity
import com.obralix.music.data.models.videos.VideoFolder

interface VideoDaoHelper {
    // Video Dao functions
    fun getAllVideos(): MutableList<Video>
    /**
     * Returns how many videos were moved to trash; VideoDaoHelperImpl returns 0 for an empty
     * collection without touching the DAO.
     */
    fun addToTrash(videos: Collection<Video>): Int
    fun saveVideos(videos: List<VideoEntity>)
    fun getVideoIds(): LiveData<Set<Long>?>
    fun getVideosByFolderId(
        folderId: Int, sortType: Int, excludeVideoId: Long
    ): LiveData<MutableList<Video?>?>

    /**
     * The defaults give sort type 0, ascending; searchFolders uses exactly this when its keyword
     * is empty.
     */
    fun getVideoFolders(sortType: Int = 0, descending: Boolean = false): LiveData<List<VideoFolder>>
    fun loadVideos(videos: MutableList<out VideoEntity>)
    fun restoreVideos(videos: List<VideoEntity>)
    val playlistDao: PlaylistDao
    fun getVideoById(videoId: Long): Video?
    fun deleteVideos(videos: Collection<Video?>): Int
    fun searchFolders(keyword: String): LiveData<List<VideoFolder>>
    fun getVideoList(): MutableList<Video>
    fun getRecentVideos(limit: Int, offset: Int): MutableList<Video>
    fun addRecent(videoId: Long)
    fun getVideosLive(
        selection: Int, sortType: Int
    ): LiveData<List<Video>>

    fun getVideosByIds(videoIds: Collection<Long>): LiveData<List<Video>>

    fun getTrashVideos(sortedBy: Int, sortDescending: Int, cutoffSeconds: Long): LiveData<List<Video>>
    fun searchVideos(
        selection: Int, sortType: Int, keyword: String
    ): LiveData<List<Video>>

    fun updateVideoExtension(modified: VExtension)
    fun insertOrReplace(video: VideoEntity)
    fun getVideosInFolder(folderPath: String, sortType: Int, descending: Boolean): MutableList<Video>
    fun getModifiedVideoId(): LiveData<Long>
    fun getVideoByPath(path: String): Video?
    fun getVideo(videoId: Long): Video? = getVideoById(videoId)

    fun getVideoPage(): MutableList<Video> = getVideoList()

    fun getVideosInFolderLive(
        folderPath: String,
        sortType: Int,
        descending: Boolean
    ): LiveData<List<Video>>

    companion object {
        // Created once when the companion loads, so every getInstance call returns the same
        // object.
        private val impl = VideoDaoHelperImpl()
        private val instance: VideoDaoHelper = impl

        // Returns at once, before the database may be ready. DAO calls made before the database
        // field is assigned wait for it.
        fun getInstance(context: Context): VideoDaoHelper {
            // Several callers can pass this check before the build sets the flag, and each starts
            // a thread, but the implementation rechecks under a lock so the database is built
            // once.
            if (!impl.isInitialized) impl.initDatabaseAsync(context)
            return impl
        }
    }
}
