/*
 * Declares the photo storage operations (inserting, deleting, favourite and trash flags, renaming,
 * and LiveData queries by album, favourites or search), with a companion that hands out one shared
 * PhotoHelperImpl. Call initInstance before any operation. The implementation's DAO access waits
 * for the database build that init starts, so using instance alone can block.
 */
package com.obralix.music.data.models.photo.database

import android.content.Context
import androidx.lifecycle.LiveData
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.data.models.photo.Photo

interface IPhotoDaoHelper {

    companion object {
        private val sInstance: PhotoHelperImpl = PhotoHelperImpl()

        val instance: IPhotoDaoHelper
            get() = sInstance

        /**
         * Returns the shared object, starting the database build only if it has not completed.
         * init repeats the check under a lock, so concurrent first calls still build only once.
         */
        fun initInstance(context: Context): IPhotoDaoHelper {
            if (!sInstance.initialized) {
                sInstance.init(context)
            }
            return sInstance
        }
    }

    fun insertPhotos(photoList: List<Photo>)

    fun deletePhotos(photoList: Collection<Photo>)

    fun deleteById(id: Long)

    fun addToFavourite(photoList: Collection<Photo>)

    fun removeFromFavourite(photoList: Collection<Photo>)

    fun addToTrash(photoList: Collection<Photo>)

    fun remoFromTrash(photoList: Collection<Photo>)

    fun getFavoritePhotoCount(): LiveData<Int>

    /**
     * For the album list queries and the search query, the implementation treats isAsc 0 as
     * ascending and any other value as descending.
     */
    fun listPhotoInAlbumLD(folderPath: String, orderBy: Int, isAsc: Int): LiveData<List<Photo>>

    fun listPhotoAlbumLD(orderBy: Int, isAsc: Int): LiveData<List<AlbumPhoto>>

    fun listPhotosInFavourite(orderBy: Int, isAsc: Int): LiveData<List<Photo>>

    fun getGroupPhotosInFavourite(orderBy: Int, isAsc: Int): LiveData<List<Any>>

    fun listPhotoWithOrder(orderBy: Int, isAsc: Int): LiveData<List<Photo>>

    fun listPhotoByAlbumWithOrder(orderBy: Int, isAsc: Int, albumPath: String): LiveData<List<Photo>>

    fun searchPhoto(keySearch: String, orderBy: Int, isAsc: Int): LiveData<List<Photo>>

    fun renamePhoto(id: Long, newName: String)

}
