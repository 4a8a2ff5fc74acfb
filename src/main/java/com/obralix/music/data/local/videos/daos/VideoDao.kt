/*
 * Keeps an in-memory set of known video ids beside abstract database queries, and adds batching,
 * selection cleanup and change notifications on top of them. The set is filled on the first load,
 * by loadVideos, updateAll, initial or an excluding-list query, and the atomic loaded flag, which
 * is also the lock, marks that this has happened. updateAll and removeVideos compare incoming
 * entities with the set and delete stale ids from every related table in batches of
 * DaoConstants.maxBatchSize. Hidden or deleted ids are posted to changedIdsLiveData, and the video
 * id of each saved extension is posted to extensionVideoIdLiveData. Ordered list queries are
 * wrapped with distinctCollection comparators that choose which field changes count as a
 * difference.
 */
package com.obralix.music.data.local.videos.daos

import android.database.sqlite.SQLiteConstraintException
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.obralix.music.data.models.videos.VExtension
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoEntity
import com.obralix.music.data.models.videos.VideoFolder
import com.obralix.music.data.models.videos.VideoHiddenEntity
import com.obralix.music.data.models.videos.VideoRecent
import com.obralix.music.ui.video.player.SubtitleHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class VideoDao {

    /**
     * Used as a concurrent set of known video ids, where only the keys matter; rebuilds assign a
     * fresh map instead of clearing this one.
     */
    private var videoMap = ConcurrentHashMap<Long, Unit>()
    /**
     * True only after a non-empty list or id set has been loaded; the same object is the monitor
     * for the synchronized first-load blocks.
     */
    private val loaded = AtomicBoolean(false)

    /**
     * Receives ids that were just hidden or deleted, through postValue so any thread can publish.
     */
    private val changedIdsData = MutableLiveData<Set<Long>>(emptySet())
    val changedIdsLiveData: LiveData<Set<Long>> = changedIdsData
    /**
     * Starts at -1 until updateExtension posts a real video id.
     */
    private val extensionVideoIdData = MutableLiveData<Long>(-1)
    val extensionVideoIdLiveData: LiveData<Long> = extensionVideoIdData


    private fun rebuildVideoMap(list: List<VideoEntity>) {
        videoMap = ConcurrentHashMap<Long, Unit>().apply {
            list.forEach { put(it.id, Unit) }
        }
    }

    /**
     * Deletes the rows for the ids from the video, extension, hidden and recent tables, then drops
     * them from the selection; the lambda passed to SubtitleHelper deletes each subtitle it is
     * handed.
     */
    private fun deleteAllByIds(ids: Collection<Long>) {
        deleteVideosByIds(ids)
        deleteVideoExtensions(ids)
        deleteVideoHidden(ids)
        deleteVideoRecents(ids)

        VideoSelectionHolder.removeSelection(ids)

        SubtitleHelper.getInstance().removeSubtitlePaths(ids) {
            SubtitleHelper.getInstance().deleteSubtitle(it)
        }
    }

    private fun unhideAllByPaths(paths: Collection<String>) {
        deleteVideoHiddenByPaths(paths)
    }

    // ==================== DAO operations ====================
    abstract fun insertVideo(video: VideoEntity)

    protected abstract fun updateVideoList(videos: List<VideoEntity>)

    /**
     * The first call rebuilds the id set from this list; later calls only add ids and never remove
     * any, whereas updateAll also deletes missing ids.
     */
    open fun loadVideos(videos: List<VideoEntity>) {
        if (!loaded.get()) {
            synchronized(loaded) {
                if (!loaded.get()) {
                    rebuildVideoMap(videos)
                    updateVideoList(videos)
                    // An empty list leaves loaded false, so the next call takes the first-load
                    // branch again.
                    loaded.set(videos.isNotEmpty())

                    // Blocks the calling thread for 200 ms while still holding the lock, then
                    // returns without the incremental update below.
                    Thread.sleep(200)
                    return@loadVideos
                }
            }
        }

        videoMap.apply { videos.forEach { put(it.id, Unit) } }

        updateVideoList(videos)
    }

    fun addVideo(video: VideoEntity) {
        videoMap[video.id] = Unit
        insertVideo(video)
    }

    protected abstract fun listVideoIds(): List<Long>

    protected abstract fun insertRecent(videoRecent: VideoRecent)

    protected abstract fun updateRecentTime(id: Long, time: Long)

    protected abstract fun insertExtension(vExtension: VExtension)

    abstract fun getVideoById(id: Long): Video?

    abstract fun getVideoByPath(path: String): Video?

    abstract fun listVideosAll(): List<Video>

    protected abstract fun deleteVideosByIds(ids: Collection<Long>)

    abstract fun listVideosOrdered(): List<Video>

    protected abstract fun deleteVideoRecents(ids: Collection<Long>)

    protected abstract fun deleteVideoExtensions(ids: Collection<Long>)

    abstract fun deleteVideoHidden(ids: Collection<Long>)

    protected abstract fun deleteVideoHiddenByPaths(paths: Collection<String>)

    protected abstract fun insertHiddenIds(videos: List<VideoHiddenEntity>): LongArray

    abstract fun listHiddenIds(): List<Long>

    abstract fun listVideosOnTask(): List<Video>


    /**
     * At or below maxBatchSize the ids go straight into one listVideosByIds query; above it, the
     * type-1 list is observed and filtered in memory.
     */
    fun listVideosNotInPlayingQueueLD(ids: Collection<Long>): LiveData<List<Video>> {
        if (ids.size <= DaoConstants.maxBatchSize) {
            return listVideosByIds(ids)
        } else {
            // Above the batch size, the full list is filtered in memory
            val myList = MediatorLiveData<List<Video>>()
            // An incoming Set is reused as is; any other collection is copied once so each
            // contains check is a hash lookup.
            val setId = ids as? Set<Long> ?: ids.toSet()

            val source = listVideosByType(1)
            myList.addSource(source) { videos ->
                myList.postValue(videos.filter { !setId.contains(it.id) })
            }

            return myList
        }
    }

    /**
     * desc == 1 chooses the ByOrder queries and any other value the ByType ones; orders 8 and 9
     * use the Desc variants of both.
     */
    fun listWithOrderLiveData(
        order: Int,
        desc: Int
    ): LiveData<List<Video>> {
        return when (order) {
            // The comparator also checks playCount, so a play-count change alone counts as a
            // difference, unlike the default branch, which checks only equality and displayName.
            8 ->
                (if (desc == 1) listVideosByOrderDesc(order) else listVideosByTypeDesc(order))
                    .distinctCollection { v1, v2 ->
                        v1 == v2 &&
                                v1?.displayName == v2?.displayName &&
                                v1?.playCount == v2?.playCount
                    }

            // Same as order 8 but checks lastPlayTime instead of playCount.
            9 ->
                (if (desc == 1) listVideosByOrderDesc(order) else listVideosByTypeDesc(order))
                    .distinctCollection { v1, v2 ->
                        v1 == v2 &&
                                v1?.displayName == v2?.displayName &&
                                v1?.lastPlayTime == v2?.lastPlayTime
                    }

            else -> run {
                val listLiveData =
                    if (desc == 1) listVideosByOrder(order) else listVideosByType(order)

                listLiveData.distinctCollection { v1, v2 ->
                    v1 == v2 &&
                            v1?.displayName == v2?.displayName
                }
            }
        }
    }

    fun listWithOrderExcludeVideoLiveData(
        order: Int,
        desc: Int,
        videoId: Long
    ): LiveData<List<Video>> {
        val listLiveData =
            if (desc == 1) listVideosExcludingByOrder(order, videoId)
            else listVideosExcludingByType(order, videoId)

        val distinctLiveData = listLiveData.distinctCollection { v1, v2 ->
            v1 == v2 &&
                    v1?.displayName == v2?.displayName
        }

        // Reads the source's current value at once; if it already holds data and nothing was
        // loaded, getAndSet(true) lets only the first such caller rebuild the id set from it.
        listLiveData.value.takeIf { !it.isNullOrEmpty() }?.let { data ->
            if (!loaded.getAndSet(true)) {
                synchronized(loaded) { rebuildVideoMap(data) }
            }
        }

        return distinctLiveData
    }

    abstract fun insertHidden(videos: VideoHiddenEntity)

    /**
     * An empty input returns an empty array without changing the selection or posting anything.
     */
    open fun hideVideos(videos: Collection<Video>): LongArray {
        if (videos.isEmpty()) return LongArray(0)

        val selectedIds = HashSet<Long>()
        val mapped = videos.map { entity ->
            selectedIds.add(entity.id)
            // The second argument is always 0 and the third is the current time in seconds.
            VideoHiddenEntity(
                entity.data,
                0,
                System.currentTimeMillis() / 1000
            )
        }

        VideoSelectionHolder.removeSelection(selectedIds)
        // post in main
        changedIdsData.postValue(selectedIds)

        // The ids are posted before this insert runs, so observers can be told before the rows
        // exist.
        return insertHiddenIds(mapped)
    }

    /**
     * Unlike hideVideos, empty input still reaches insertHiddenCount.
     */
    open fun hideVideosAndCount(videos: Collection<Video>): Int {
        val selectedIds = HashSet<Long>()
        val mapped = videos.map { entity ->
            selectedIds.add(entity.id)
            VideoHiddenEntity(
                entity.data,
                0,
                System.currentTimeMillis() / 1000
            )
        }

        // Ids already present in the hidden list are removed from the selection.
        val hiddenVideos = listHiddenIds().toSet()
        if (hiddenVideos.isNotEmpty()) {
            // Example: selected {1,2,3} with hidden {2,5} leaves {2}, so only id 2 leaves the
            // selection; with no hidden ids the selection is not touched.
            selectedIds.retainAll(hiddenVideos)
            VideoSelectionHolder.removeSelection(selectedIds)
        }

        return insertHiddenCount(mapped)
    }

    protected abstract fun insertHiddenCount(hidden: Collection<VideoHiddenEntity>): Int

    // ==================== supported operations ====================
    fun updateExtension(vExtension: VExtension) {
        insertExtension(vExtension)
        // Posted after the insert so observers reload only after the extension row is written.
        extensionVideoIdData.postValue(vExtension.videoId)
    }

    abstract fun listVideosByPath(type: Int, path: String): LiveData<List<Video>>

    abstract fun listVideosByPathOrder(type: Int, path: String): LiveData<List<Video>>

    abstract fun listVideoFoldersByPath(type: Int, path: String): LiveData<List<VideoFolder>>

    protected abstract fun listVideoFoldersByType(type: Int): LiveData<List<VideoFolder>>

    fun listVideoFolders(
        order: Int,
        groupOrder: Boolean
    ): LiveData<List<VideoFolder>> {
        // true routes to the ByType query, false to the ByOrder query.
        if (groupOrder) {
            return listVideoFoldersByType(order)
        } else {
            return listVideoFoldersByOrder(order)
        }
    }

    protected abstract fun listVideoFoldersByOrder(order: Int): LiveData<List<VideoFolder>>

    protected abstract fun listVideosByType(type: Int): LiveData<List<Video>>

    protected abstract fun listVideosByOrder(order: Int): LiveData<List<Video>>

    protected abstract fun listVideosByTypeDesc(type: Int): LiveData<List<Video>>

    protected abstract fun listVideosByOrderDesc(order: Int): LiveData<List<Video>>

    protected abstract fun listVideosExcludingByOrder(
        order: Int,
        id: Long
    ): LiveData<List<Video>>

    protected abstract fun listVideosExcludingByType(
        type: Int,
        id: Long
    ): LiveData<List<Video>>

    abstract fun listVideosByIds(videoIds: Collection<Long>): LiveData<List<Video>>

    abstract fun listTrashVideos(order: Int, desc: Int, cutoff: Long): LiveData<List<Video>>

    protected abstract fun listVideosInFolderByType(
        path: String,
        type: Int
    ): List<Video>

    protected abstract fun listVideosInFolderLiveDataByType(
        path: String,
        type: Int
    ): LiveData<List<Video>>

    protected abstract fun listVideosInFolderByOrder(
        path: String,
        type: Int
    ): List<Video>

    protected abstract fun listVideosInFolderLiveDataByOrder(
        path: String,
        type: Int
    ): LiveData<List<Video>>

    protected abstract fun listVideosInFolderByTypeDesc(
        path: String,
        type: Int
    ): LiveData<List<Video>>

    protected abstract fun listVideosInFolderByOrderDesc(
        path: String,
        type: Int
    ): LiveData<List<Video>>

    fun listVideosInFolder(
        folderPath: String,
        order: Int,
        groupOrder: Boolean
    ): List<Video> {
        return if (groupOrder) {
            listVideosInFolderByType(folderPath, order)
        } else {
            listVideosInFolderByOrder(folderPath, order)
        }
    }

    /**
     * Follows the same order 8, 9 and default comparator scheme as listWithOrderLiveData, with
     * groupOrder choosing ByType over ByOrder.
     */
    fun lisVideoInFolderLD(
        folderPath: String,
        order: Int,
        groupOrder: Boolean
    ): LiveData<List<Video>> {

        return when (order) {
            8 ->
                (if (groupOrder) listVideosInFolderByTypeDesc(folderPath, order)
                else listVideosInFolderByOrderDesc(folderPath, order))
                    .distinctCollection { v1, v2 ->
                        v1 == v2 &&
                                v1?.displayName == v2?.displayName &&
                                v1?.playCount == v2?.playCount
                    }


            9 ->
                (if (groupOrder) listVideosInFolderByTypeDesc(folderPath, order)
                else listVideosInFolderByOrderDesc(folderPath, order))
                    .distinctCollection { v1, v2 ->
                        v1 == v2 &&
                                v1?.displayName == v2?.displayName &&
                                v1?.lastPlayTime == v2?.lastPlayTime
                    }

            else -> run {
                if (groupOrder) listVideosInFolderLiveDataByType(folderPath, order)
                else listVideosInFolderLiveDataByOrder(folderPath, order)
            }.distinctCollection { v1, v2 ->
                v1 == v2 &&
                        v1?.displayName == v2?.displayName
            }
        }
    }

    fun initial() {

        // Runs on the IO dispatcher in GlobalScope, so the call returns at once and the set fills
        // later.
        GlobalScope.launch(Dispatchers.IO) {
            if (!loaded.get()) {
                synchronized(loaded) {
                    val ids = listVideoIds()
                    videoMap = ConcurrentHashMap<Long, Unit>().apply {
                        ids.forEach { put(it, Unit) }
                    }
                    // As in loadVideos, an empty id list leaves loaded false.
                    loaded.set(ids.isNotEmpty())
                }
            }
        }
    }

    fun addRecent(videoId: Long) {
        val time = System.currentTimeMillis()
        // A constraint violation on insert means a recent row for this id already exists, so only
        // its time is refreshed; this time is in milliseconds, while hidden entries store seconds.
        try {
            insertRecent(
                VideoRecent(videoId, time, 1)
            )
        } catch (e: SQLiteConstraintException) {
            updateRecentTime(videoId, time)
        }
    }

    /**
     * On first load this only seeds the id set and stores the list; after that, the set becomes
     * exactly the ids in this list.
     */
    open fun updateAll(videos: List<VideoEntity>) {
        if (!loaded.get()) {
            synchronized(loaded) {
                if (!loaded.get()) {
                    rebuildVideoMap(videos)
                    updateVideoList(videos)
                    loaded.set(videos.isNotEmpty())

                    return@updateAll
                }
            }
        }

        // Example: old set {1,2,3} and new list {2,3,4} give a new set {2,3,4}, and id 1 is
        // deleted below.
        val oldMap = videoMap
        val newMap = ConcurrentHashMap<Long, Unit>().apply {
            videos.forEach {
                put(it.id, Unit)
                // The new ids are also added to the old map, but that cannot change the result,
                // since they are in newMap and are skipped by the check below.
                oldMap.put(it.id, Unit)
            }
        }
        videoMap = newMap

        // Ids known before but missing from the new list are deleted in batches
        var deleteIds = HashSet<Long>()
        for (id in oldMap.keys()) {
            if (!newMap.containsKey(id)) {
                deleteIds.add(id)
                // Each full batch is deleted and posted; a fresh set is made for the next batch
                // instead of clearing, because postValue keeps a reference to the set it was
                // given.
                if (deleteIds.size == DaoConstants.maxBatchSize) {
                    deleteAllByIds(deleteIds)
                    // post in main
                    changedIdsData.postValue(deleteIds)
                    deleteIds = HashSet()
                }
            }
        }

        if (deleteIds.isNotEmpty()) {
            // post in main
            changedIdsData.postValue(deleteIds)
            deleteAllByIds(deleteIds)
        }

        // The list is stored only after all stale ids are deleted.
        updateVideoList(videos)
    }

    /**
     * Returns how many of the given ids were in the id set; ids missing from it are still deleted
     * from the tables. Example: three entities, two of them known, return 2.
     */
    open fun removeVideos(videos: List<VideoEntity>): Int {
        var countRemoveMap = 0
        var deleteIds = HashSet<Long>()
        var deleteHiddenPaths = HashSet<String>()

        videos.forEach {
            deleteIds.add(it.id)
            // Hidden entries are removed by file path and batched separately from the ids.
            deleteHiddenPaths.add(it.data)
            if (videoMap.remove(it.id) != null) {
                countRemoveMap += 1
            }

            // Full batches are flushed inside the loop, and any remainder is flushed after it.
            if (deleteIds.size == DaoConstants.maxBatchSize) {
                // post in main
                changedIdsData.postValue(deleteIds)
                deleteAllByIds(deleteIds)
                deleteIds = HashSet()
            }

            if (deleteHiddenPaths.size == DaoConstants.maxBatchSize) {
                unhideAllByPaths(deleteHiddenPaths)
                deleteHiddenPaths = HashSet()
            }

        }

        if (deleteIds.size > 0) {
            // post in main
            changedIdsData.postValue(deleteIds)

            deleteAllByIds(deleteIds)
        }

        if (deleteHiddenPaths.size > 0) {
            unhideAllByPaths(deleteHiddenPaths)
        }

        return countRemoveMap
    }
}
