/*
 * Keeps the photo list that the photo screens observe, for the whole library, one album or the
 * favourites. Each loader packs its sort, group and order choice into a key and skips the reload
 * when nothing changed. Otherwise it swaps the Room-style LiveData source behind resultLiveData,
 * so observers of that mediator never have to re-subscribe. loadAlbum and loadPhotosFromPreference
 * read the user's preferences and pick the loader.
 */
package com.obralix.music.ui.photo.local

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.data.models.photo.database.IPhotoDaoHelper
import app.di.AppModule
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhotoViewModel : ViewModel() {
    /**
     * Resolved on first use, so no DAO helper is fetched until a load or favourite change happens.
     */
    private val photoHelper: IPhotoDaoHelper by lazy { AppModule.getInstance().getPhotoDaoHelper() }
    var isGrid: Boolean = false
        private set
    var sortType: Int = 0
        private set

    /**
     * The sources added in this class emit false paired with the newest list.
     */
    private val resultLiveData = MediatorLiveData<Pair<Boolean, List<Photo>>>()

    fun getResultLiveData(): MediatorLiveData<Pair<Boolean, List<Photo>>> = resultLiveData

    private var photoList: LiveData<List<Photo>> = MutableLiveData(emptyList<Photo>())
    fun getPhotoList(): LiveData<List<Photo>> = photoList

    /**
     * Starts at -1 so the first request always counts as changed. It is shared by all three
     * loaders.
     */
    private val lastRequestKey = AtomicInteger(-1)
    private var albumPath = ""

    /**
     * Returns true only when a new source was attached, so the caller knows fresh data is coming.
     */
    private fun loadAlbumPhotos(sortBy: Int, order: Int, groupBy: Int, albumPath: String): Boolean {
        // The key packs sort, group and order so a repeated request can be skipped
        val requestKey = (sortBy) * 8 * 4 + (groupBy) * 4 + (order)
        // getAndSet runs before the path check, so the new key is stored even when only the album
        // differs.
        val wasChanged = lastRequestKey.getAndSet(requestKey) != requestKey || albumPath != this.albumPath
        if (wasChanged.not()) return false
        this.albumPath = albumPath
        // The old source must be removed first, or both the old and new queries would keep feeding
        // the mediator.
        resultLiveData.removeSource(photoList)
        photoList = photoHelper.listPhotoInAlbumLD(albumPath, sortBy, order)
        resultLiveData.addSource(photoList) { list ->
            resultLiveData.value = false to list
        }
        return true
    }

    private fun loadFavouritePhotos(sortBy: Int, order: Int, groupBy: Int): Boolean {
        val requestKey = (sortBy) * 8 * 4 + (groupBy) * 4 + (order)
        // The favourites path marker is compared like an album path, so switching between an album
        // and favourites forces a reload.
        val wasChanged = lastRequestKey.getAndSet(requestKey) != requestKey || albumPath != "\\/<>"
        if (wasChanged.not()) return false
        albumPath = "\\/<>"
        resultLiveData.removeSource(photoList)
        photoList = photoHelper.listPhotosInFavourite(sortBy, order)
        resultLiveData.addSource(photoList) { list ->
            resultLiveData.value = false to list
        }
        return true
    }

    private fun loadPhotoWithOrder(sortBy: Int, order: Int, groupBy: Int): Boolean {
        val requestKey = (sortBy) * 8 * 4 + (groupBy) * 4 + (order)
        // There is no path check here. Instead, an unchanged key still reloads when the mediator
        // holds no photos yet.
        val wasChanged = lastRequestKey.getAndSet(requestKey) != requestKey
        val data = resultLiveData.value?.second ?: emptyList<Photo>()
        if (wasChanged.not() && data.isNotEmpty())
            return false
        resultLiveData.removeSource(photoList)
        photoList = photoHelper.listPhotoWithOrder(sortBy, order)
        resultLiveData.addSource(photoList) { list ->
            resultLiveData.value = false to list
        }
        return true
    }

    fun clearSharedResult() {
        sharedResult = null
    }

    /**
     * Publishes the mediator through the companion, so it can be read outside this ViewModel until
     * clearSharedResult drops it.
     */
    fun saveSharedResult() {
        sharedResult = resultLiveData
    }

    fun loadAlbum(context: Context, albumPath: String): Boolean {
        val sortBy = PreferenceHelper.getPhotoAlbumDetailSortBy(context)
        isGrid = sortBy == 3
        // A descending sort maps to order 1 and an ascending sort to 0, the same encoding used in
        // the request key.
        val order = if (PreferenceHelper.getPhotoAlbumDetailSortAscending(context).not()) 1 else 0
        sortType = PreferenceHelper.getPhotoAlbumDetailGroupBy(context)
        // "\\/<>" stands for the favourites album
        return if (albumPath == "\\/<>") {
            loadFavouritePhotos(sortBy, order, sortType)
        } else {
            loadAlbumPhotos(sortBy, order, sortType, albumPath)
        }
    }

    fun loadPhotosFromPreference(context: Context): Boolean {
        val sortBy = PreferenceHelper.getPhotoSortBy(context)
        sortType = PreferenceHelper.getPhotoGroupBy(context)
        isGrid = sortBy == 3
        val order = if (PreferenceHelper.getPhotoSortAscending(context).not()) 1 else 0
        return loadPhotoWithOrder(sortBy, order, sortType)
    }

    fun addOrRemoveFavourite(isFavourite: Boolean, photo: Photo) {
        // Runs on the IO dispatcher inside viewModelScope, so the write is cancelled if the
        // ViewModel is cleared first.
        viewModelScope.launch(Dispatchers.IO) {
            if (isFavourite) photoHelper.addToFavourite(listOf(photo))
            else photoHelper.removeFromFavourite(listOf(photo))
        }
    }

    companion object {
        var sharedResult: LiveData<Pair<Boolean, List<Photo>>>? = null
            private set
    }
}
