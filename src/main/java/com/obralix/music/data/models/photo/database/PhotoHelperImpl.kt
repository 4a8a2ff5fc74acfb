/*
 * Implements IPhotoDaoHelper over a Room PhotoDatabase that is built on a background thread, and
 * forwards each operation to its PhotoDao. init starts a thread that, under a shared lock, builds
 * the database once, sets initialized and then releases the latch. The photoDao getter waits on
 * that latch until the database is assigned, so any call made before the build finishes blocks the
 * calling thread. Some ordered queries choose an ascending or descending DAO method from isAsc,
 * while others pass isAsc to the DAO unchanged.
 */
package com.obralix.music.data.models.photo.database

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.data.models.photo.dao.PhotoDao
import java.util.concurrent.CountDownLatch

internal class PhotoHelperImpl : IPhotoDaoHelper {
    /**
     * Assigned only by the thread that init starts. Reading it earlier throws, which is why
     * photoDao checks isInitialized first.
     */
    lateinit var photoDatabase: PhotoDatabase
        private set
    /**
     * Opened once the background build in init has assigned photoDatabase.
     */
    private val built = CountDownLatch(1)
    /**
     * Waits for the background build in init while photoDatabase is not assigned yet.
     */
    val photoDao: PhotoDao
        get() {
            // After the build this check skips the latch. Before the build, await blocks until
            // countDown runs, and it blocks indefinitely if init was never called.
            if (!this::photoDatabase.isInitialized) built.await()
            return photoDatabase.photoDao
        }

    /**
     * Volatile so that the unlocked early return in init sees the value the builder thread writes.
     */
    @Volatile
    var initialized: Boolean = false

    fun init(context: Context) {
        // Fast path only. A second call made while the first build is still running passes this
        // check and starts another thread, which the locked recheck turns into a no-op.
        if (initialized)
            return
        Thread {
            // obj lives in the companion, so this lock is shared by every PhotoHelperImpl.
            synchronized(obj) {
                if (!initialized) {
                    // Main-thread queries are allowed because the DAO calls below run on whatever
                    // thread calls the helper. The application context keeps the database from
                    // holding the passed context.
                    photoDatabase = Room.databaseBuilder(
                        context.applicationContext,
                        PhotoDatabase::class.java,
                        "photo_db.db"
                    ).allowMainThreadQueries().build()
                    // The flag is set before countDown, so waiters are released only after
                    // photoDatabase is assigned.
                    initialized = true
                    built.countDown()
                }
            }
        }.start()
    }


    override fun insertPhotos(photoList: List<Photo>) {
        photoDao.applyListPhoto(photoList)
    }

    override fun deletePhotos(photoList: Collection<Photo>) {
        // Only the ids are used; the other fields of each Photo are ignored.
        photoDao.deleteByIds(photoList.map { it.id })
    }

    override fun deleteById(id: Long) {
        photoDao.deleteById(id)
    }

    override fun addToFavourite(photoList: Collection<Photo>) {
        photoDao.addOrRemoveFavourite(true, photoList)
    }

    override fun removeFromFavourite(photoList: Collection<Photo>) {
        photoDao.addOrRemoveFavourite(false, photoList)
    }

    override fun addToTrash(photoList: Collection<Photo>) {
        photoDao.addOrRemoveTrash(true, photoList)
    }

    override fun remoFromTrash(photoList: Collection<Photo>) {
        photoDao.addOrRemoveTrash(false, photoList)
    }

    override fun getFavoritePhotoCount(): LiveData<Int> {
        return photoDao.getFavoritePhotoCount()
    }

    override fun listPhotoInAlbumLD(
        folderPath: String,
        orderBy: Int,
        isAsc: Int
    ): LiveData<List<Photo>> {
        // For example, isAsc 1 or -1 both select the DESC query, and only 0 selects ASC.
        return when (isAsc) {
            0 -> {
                photoDao.listPhotoInAlbumLDASC(folderPath, orderBy)
            }
            else -> {
                photoDao.listPhotoInAlbumLDDESC(folderPath, orderBy)
            }
        }

    }

    override fun listPhotoAlbumLD(orderBy: Int, isAsc: Int): LiveData<List<AlbumPhoto>> {
        return when (isAsc) {
            0 -> {
                photoDao.listPhotoAlbumLDASC(orderBy)
            }
            else -> {
                photoDao.listPhotoAlbumLDDESC(orderBy)
            }
        }
    }

    override fun listPhotosInFavourite(orderBy: Int, isAsc: Int): LiveData<List<Photo>> {
        // Unlike the album queries, isAsc is passed through for the DAO to interpret.
        return photoDao.listPhotosInFavourite(orderBy, isAsc)
    }

    override fun getGroupPhotosInFavourite(orderBy: Int, isAsc: Int): LiveData<List<Any>> {
        return photoDao.getGroupPhotosInFavourite(orderBy, isAsc)
    }


    override fun listPhotoWithOrder(orderBy: Int, isAsc: Int): LiveData<List<Photo>> {
        return photoDao.listWithOrderLiveData(orderBy, isAsc)
    }

    override fun listPhotoByAlbumWithOrder(orderBy: Int, isAsc: Int, albumPath: String): LiveData<List<Photo>> {
        return photoDao.listByAlbumWithOrderLiveData(orderBy, isAsc, albumPath)
    }

    override fun searchPhoto(keySearch: String, orderBy: Int, isAsc: Int): LiveData<List<Photo>> {
        // Escape the LIKE wildcards so they match literally
        val newKeySearch = "%" + keySearch.replace("[%_]".toRegex()) { "\\" + it.value } + "%"
        // For keySearch a_b the pattern becomes %a\_b%; isAsc 0 then uses the ascending search.
        return when (isAsc) {
            0 -> {
                photoDao.searchPhotoAscLD(newKeySearch, orderBy)
            }
            else -> {
                photoDao.searchPhotoDescLD(newKeySearch, orderBy)
            }
        }
    }

    override fun renamePhoto(id: Long, newName: String) {
        photoDao.rename(id = id, name = newName)
    }

    companion object {
        /**
         * Lock object for the one-time database build in init.
         */
        private val obj = Any()
    }
}
