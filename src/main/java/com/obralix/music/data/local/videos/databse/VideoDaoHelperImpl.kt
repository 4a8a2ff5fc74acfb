/*
 * Implements VideoDaoHelper over a Room database built on a background thread. initDatabaseAsync
 * builds the database, opens a latch, then runs the video and playlist DAOs' initial() loads
 * before marking itself initialized. Every operation goes through getVideoDao or
 * getPlaylistDaoFromDatabase, which block on the latch until the database is set. The operations
 * then delegate to the DAO, adding empty-input shortcuts, LIKE-pattern escaping and in-memory
 * paging where needed.
 */
package com.obralix.music.data.local.videos.databse

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.obralix.music.data.local.videos.daos.PlaylistDao
import com.obralix.music.data.local.videos.daos.VideoDao
import com.obralix.music.data.models.videos.VExtension
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoEntity
import com.obralix.music.data.models.videos.VideoFolder
import java.util.concurrent.CountDownLatch

internal class VideoDaoHelperImpl : VideoDaoHelper {
    /**
     * Assigned only by the background build. DAO getters called before that wait for it.
     */
    lateinit var videoDatabase: VideoDatabase

    /**
     * Opened once the background build has assigned videoDatabase.
     */
    private val built = CountDownLatch(1)

    /**
     * Volatile because the build thread writes it and callers on other threads read it; it turns
     * true only after both initial() loads finish, later than the latch opens.
     */
    @Volatile
    private var initialized = false

    fun getVideoDao(): VideoDao {
        // Checking the lateinit field first skips the latch once built; otherwise this blocks the
        // calling thread, main thread included, until countDown runs.
        if (!this::videoDatabase.isInitialized) built.await()
        return videoDatabase.getVideoDao()
    }

    fun initDatabaseAsync(context: Context) {
        if (!initialized) {
            // Builds the database and runs the initial loads off the calling thread
            Thread {
                synchronized(lock) {
                    // Rechecked under the shared lock: a thread that waited here behind a finished
                    // build sees true and does nothing, so the database is built once.
                    if (!initialized) {
                        // The application context keeps the database from holding on to the
                        // caller's context.
                        val applicationContext = context.applicationContext
                        // allowMainThreadQueries lets the blocking list and lookup methods below
                        // run on the main thread without Room rejecting them.
                        videoDatabase =
                            Room.databaseBuilder(
                                applicationContext,
                                VideoDatabase::class.java,
                                "video_db.db"
                            )
                                .allowMainThreadQueries().build()
                        // The latch opens before the initial loads, so waiting callers resume and
                        // may query while initial() is still running and isInitialized is still
                        // false.
                        built.countDown()

                        getVideoDao().initial()
                        getPlaylistDaoFromDatabase().initial()

                        initialized = true
                    }
                }
            }.start()
        }
    }

    override fun getAllVideos(): MutableList<Video> {
        return getVideoDao().listVideosAll().toMutableList().toMutableList()
    }

    override fun addToTrash(videos: Collection<Video>): Int {
        // An empty collection returns 0 without a DAO call; otherwise the count is the size of the
        // list hideVideos returns.
        if (!videos.isEmpty()) {
            return getVideoDao().hideVideos(videos).size
        }
        return 0
    }

    override fun saveVideos(videos: List<VideoEntity>) {
        getVideoDao().updateAll(videos)
    }

    override fun getVideoIds(): LiveData<Set<Long>?> {
        @Suppress("UNCHECKED_CAST")
        return getVideoDao().changedIdsLiveData as LiveData<Set<Long>?>
    }

    override fun getVideosByFolderId(
        folderId: Int,
        sortType: Int,
        excludeVideoId: Long
    ): LiveData<MutableList<Video?>?> {
        @Suppress("UNCHECKED_CAST")
        return getVideoDao().listWithOrderExcludeVideoLiveData(folderId, sortType, excludeVideoId) as LiveData<MutableList<Video?>?>
    }

    override fun getVideoFolders(
        sortType: Int,
        descending: Boolean
    ): LiveData<List<VideoFolder>> {
        return getVideoDao().listVideoFolders(sortType, descending)
    }

    override fun loadVideos(videos: MutableList<out VideoEntity>) {
        getVideoDao().loadVideos(videos)
    }

    override fun restoreVideos(videos: List<VideoEntity>) {
        // Restoring removes the hidden entries by id, so only the ids of the given entities are
        // used.
        getVideoDao().deleteVideoHidden(videos.map { it.id })
    }

    override val playlistDao: PlaylistDao
        get() = getPlaylistDaoFromDatabase()

    override fun getVideoById(videoId: Long): Video? {
        return getVideoDao().getVideoById(videoId)
    }

    override fun deleteVideos(videos: Collection<Video?>): Int {
        if (!videos.isEmpty()) {
            // Null entries are dropped before the call; the result is the DAO's count.
            return getVideoDao().removeVideos(videos.filterNotNull())
        }
        return 0
    }

    override fun searchFolders(keyword: String): LiveData<List<VideoFolder>> {
        if (keyword.isEmpty()) return this.getVideoFolders(0)
        // Escape LIKE wildcards and match the keyword anywhere
        val keySearch = "%" + Regex("[%_]").replace(keyword) { "\\" + it.value } + "%"
        @Suppress("UNCHECKED_CAST")
        return getVideoDao().listVideoFoldersByPath(0, keySearch)
    }

    override fun getVideoList(): MutableList<Video> {
        return getVideoDao().listVideosAll().toMutableList()
    }

    override fun getRecentVideos(limit: Int, offset: Int): MutableList<Video> {
        // Paging happens in memory over the full ordered list: offset 20 with limit 10 yields
        // items 20 to 29, and an offset past the end yields an empty list.
        return getVideoDao().listVideosOrdered().drop(offset).take(limit).toMutableList()
    }

    override fun addRecent(videoId: Long) {
        getVideoDao().addRecent(videoId)
    }

    override fun getVideosLive(
        selection: Int,
        sortType: Int
    ): LiveData<List<Video>> {
        return getVideoDao().listWithOrderLiveData(selection, sortType)
    }

    override fun getTrashVideos(sortedBy: Int, sortDescending: Int, cutoffSeconds: Long): LiveData<List<Video>> {
        return getVideoDao().listTrashVideos(sortedBy, sortDescending, cutoffSeconds)
    }

    override fun getVideosByIds(videoIds: Collection<Long>): LiveData<List<Video>> {
        return getVideoDao().listVideosNotInPlayingQueueLD(videoIds)
    }

    override fun searchVideos(
        selection: Int,
        sortType: Int,
        keyword: String
    ): LiveData<List<Video>> {
        if (keyword.isEmpty()) return getVideosLive(selection, sortType)
        // Escape LIKE wildcards and match the keyword anywhere
        val keySearch = "%" + Regex("[%_]").replace(keyword) { "\\" + it.value } + "%"
        // sortType only picks the query here: 0 uses listVideosByPath, any other value uses
        // listVideosByPathOrder, and the value itself is not passed on.
        if (sortType == 0) {
            @Suppress("UNCHECKED_CAST")
            return getVideoDao().listVideosByPath(selection, keySearch)
        }
        @Suppress("UNCHECKED_CAST")
        return getVideoDao().listVideosByPathOrder(selection, keySearch)
    }

    override fun updateVideoExtension(modified: VExtension) {
        getVideoDao().updateExtension(modified)
    }

    override fun insertOrReplace(video: VideoEntity) {
        getVideoDao().addVideo(video)
    }

    override fun getVideosInFolder(
        folderPath: String,
        sortType: Int,
        descending: Boolean
    ): MutableList<Video> {
        return getVideoDao().listVideosInFolder(folderPath, sortType, descending).toMutableList()
    }

    override fun getModifiedVideoId(): LiveData<Long> {
        return getVideoDao().extensionVideoIdLiveData
    }

    override fun getVideoByPath(path: String): Video? {
        return getVideoDao().getVideoByPath(path)
    }

    override fun getVideosInFolderLive(
        folderPath: String,
        sortType: Int,
        descending: Boolean
    ): LiveData<List<Video>> {
        return getVideoDao().lisVideoInFolderLD(folderPath, sortType, descending)
    }

    /**
     * True only once the database exists and both initial() loads have finished.
     */
    val isInitialized: Boolean
        get() = initialized

    fun getPlaylistDaoFromDatabase(): PlaylistDao {
        if (!this::videoDatabase.isInitialized) built.await()
        return videoDatabase.getPlaylistDao()
    }

    companion object {
        /**
         * Held by the companion, so one lock guards builds across all instances.
         */
        private val lock = Any()
    }
}
