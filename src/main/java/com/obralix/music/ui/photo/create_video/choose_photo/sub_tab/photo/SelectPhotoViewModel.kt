/*
 * Loads photo lists from the photo DAO helper in the order set by preferences, for all photos, one
 * folder or the favourites album, and exposes them through resultLiveData as (loading, photos)
 * pairs. refreshPhotos picks the query from folderPath, and each loader swaps the DAO LiveData
 * feeding resultLiveData so only the latest query posts. A load key built from the sort settings,
 * plus the last folder seen, lets repeated refreshes with unchanged settings skip the query.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.AppModule
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.data.models.photo.database.IPhotoDaoHelper
import java.util.concurrent.atomic.AtomicInteger

class SelectPhotoViewModel : ViewModel() {
    private val photoHelper: IPhotoDaoHelper by lazy { AppModule.getInstance().getPhotoDaoHelper() }
    private var sortOrder = 0

    val resultLiveData: MediatorLiveData<Pair<Boolean, List<Photo>>> = MediatorLiveData()
    private var photosLiveData: LiveData<List<Photo>> = MutableLiveData(emptyList())

    var folderPath: String = ""

    /**
     * Returns true when a new query was started and false when the current one is kept.
     */
    fun refreshPhotos(context: Context): Boolean {
        val sortBy = PreferenceHelper.getPhotoSortBy(context)
        sortOrder = PreferenceHelper.getPhotoGroupBy(context)
        // Another path must reload even when the sort settings are unchanged.
        if (lastAlbum != folderPath) lastLoadKey.set(-1)
        lastAlbum = folderPath
        return if (folderPath.isEmpty()) {
            loadOrderedPhotos(
                sortBy,
                if (PreferenceHelper.getPhotoSortAscending(context)) 0 else 1,
                sortOrder
            )
        } else {
            loadPhotosBySource(context, folderPath)
        }
    }

    /**
     * Key of the last started query; -1 is the value it starts with and is reset to on a folder
     * change.
     */
    private val lastLoadKey = AtomicInteger(-1)

    private var lastAlbum: String? = null

    private fun loadPhotosBySource(context: Context, path: String): Boolean {
        val sortBy = PreferenceHelper.getPhotoAlbumDetailSortBy(context)
        val ascending = if (PreferenceHelper.getPhotoAlbumDetailSortAscending(context)) 0 else 1
        sortOrder = PreferenceHelper.getPhotoAlbumDetailGroupBy(context)
        // This special path stands for the favourites album
        if (path == "\\/<>") {
            return loadFavouritePhotos(sortBy, ascending, sortOrder)
        }
        return loadAlbumPhotos(sortBy, ascending, sortOrder, path)
    }

    private fun loadOrderedPhotos(
        sortBy: Int,
        ascending: Int,
        groupBy: Int
    ): Boolean {
        val loadKey = getLoadKey(sortBy, ascending, groupBy)
        // Unlike the album and favourites loaders, this one reloads with an unchanged key when the
        // current result is empty or missing; getAndSet stores the new key even when the load is
        // skipped.
        if (lastLoadKey.getAndSet(loadKey) == loadKey && !resultLiveData.value?.second.isNullOrEmpty()) {
            return false
        }
        // Detaching the old source first stops a previous query from posting over the new one.
        resultLiveData.removeSource(photosLiveData)
        photosLiveData = photoHelper.listPhotoWithOrder(sortBy, ascending)
        resultLiveData.addSource(photosLiveData) {
            resultLiveData.postValue(Pair(false, it))
        }
        return true
    }

    private fun loadAlbumPhotos(
        sortBy: Int,
        ascending: Int,
        groupBy: Int,
        album: String
    ): Boolean {
        // For example sortBy 2, groupBy 1 and descending (1) give 2*32 + 1*4 + 1 = 69; a second
        // call with the same settings and path returns false.
        val loadKey = getLoadKey(sortBy, ascending, groupBy)
        if (lastLoadKey.getAndSet(loadKey) == loadKey) return false
        resultLiveData.removeSource(photosLiveData)
        photosLiveData = photoHelper.listPhotoInAlbumLD(album, sortBy, ascending)
        resultLiveData.addSource(photosLiveData) { resultLiveData.postValue(Pair(false, it)) }
        return true
    }

    private fun loadFavouritePhotos(
        sortBy: Int,
        ascending: Int,
        groupBy: Int
    ): Boolean {
        val loadKey = getLoadKey(sortBy, ascending, groupBy)
        if (lastLoadKey.getAndSet(loadKey) == loadKey) return false
        resultLiveData.removeSource(photosLiveData)
        photosLiveData = photoHelper.listPhotosInFavourite(sortBy, ascending)
        resultLiveData.addSource(photosLiveData) { resultLiveData.postValue(Pair(false, it)) }
        return true
    }

    // Combines the sort settings into one key so a reload with unchanged settings can be skipped
    private fun getLoadKey(sortBy: Int, ascending: Int, groupBy: Int) =
        sortBy * 32 + groupBy * 4 + ascending
}
