/*
 * Supplies the photo album list and the favourite photo count as LiveData. loadAlbums hooks up the
 * favourite count source once per ViewModel, then asks loadPhotoAlbums for albums in the stored
 * sort order. A new DAO source replaces the current one only when that order has changed, so
 * repeated calls with the same order keep the existing subscription.
 */
package com.obralix.music.ui.photo.album.list

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.photo.AlbumPhoto
import app.di.AppModule
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class AlbumPhotoViewModel : ViewModel() {

    private var albumsLoaded = false
    private val mutableAlbums = MediatorLiveData<Pair<Boolean, List<AlbumPhoto>>>()
    /**
     * Every emission is Pair(false, list) from whichever source is current.
     */
    val albums: LiveData<Pair<Boolean, List<AlbumPhoto>>> = mutableAlbums

    /**
     * Starts as an empty source so the first removeSource call has a source to remove.
     */
    private var currentSource : LiveData<List<AlbumPhoto>> = MutableLiveData(
        emptyList()
    )

    private val photoDaoHelperLazy = lazy {
        AppModule.getInstance().photoDaoHelper
    }

    private val photoDaoHelper by photoDaoHelperLazy

    private val mutableFavoriteCount = MediatorLiveData<Int>()
    val favoriteCount: LiveData<Int> = mutableFavoriteCount

    private val loading = AtomicBoolean(false)
    /**
     * Starts at -1; sort ids such as 1 and 6 never give -1, so the first request always loads.
     */
    private val lastRequestKey = AtomicInteger(-1)

    private fun loadPhotoAlbums(context: Context, sortBy: Int, ascending: Int): Boolean {
        // The name field ascending gives 4, and photo count descending gives 4*6+1 = 25; since
        // ascending is 0 or 1, each pair maps to its own key.
        val requestKey = 4 * sortBy + ascending
        // getAndSet stores the new key and returns the previous one in a single step.
        if (lastRequestKey.getAndSet(requestKey) != requestKey) {
            mutableAlbums.removeSource(currentSource)
            currentSource = photoDaoHelper.listPhotoAlbumLD(sortBy, ascending)
            mutableAlbums.addSource(currentSource) {
                mutableAlbums.value = Pair(false, it)
            }
            return true
        }
        return false
    }

    /**
     * Returns true only when a new album source was attached.
     */
    fun loadAlbums(context: Context): Boolean {
        if (!albumsLoaded) {
            albumsLoaded = true
            mutableFavoriteCount.addSource(photoDaoHelper.getFavoritePhotoCount()) {
                mutableFavoriteCount.value = it
            }
        }
        return loadPhotoAlbums(
            context = context,
            sortBy = PreferenceHelper.getPhotoAlbumSortBy(context),
            ascending = if (PreferenceHelper.getPhotoAlbumSortAscending(context)) 0 else 1
        )
    }
}
