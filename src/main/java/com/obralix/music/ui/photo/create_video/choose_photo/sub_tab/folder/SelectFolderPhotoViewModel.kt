/*
 * Loads photo albums from the photo DAO as LiveData, sorted by the saved preferences, and
 * republishes each emitted list as a (false, albums) pair through photoPairs. Only one DAO source
 * is attached at a time, and it is replaced only when the sort key changes.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.folder

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.data.models.photo.database.IPhotoDaoHelper
import app.di.AppModule
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SelectFolderPhotoViewModel : ViewModel() {

    private val photoPairsSource = MediatorLiveData<Pair<Boolean, List<AlbumPhoto>>>()

    val photoPairs: LiveData<Pair<Boolean, List<AlbumPhoto>>> = photoPairsSource

    private var albumsSource: LiveData<List<AlbumPhoto>> = MutableLiveData(emptyList())
    private val pageChanged = MediatorLiveData<Int>()

    private var loading = AtomicBoolean(false)
    /**
     * Starts at -1, so the first request with non-negative sort values differs from it and loads.
     */
    private val lastRequestKey = AtomicInteger(-1)
    private val photoDaoHelper: IPhotoDaoHelper by lazy { AppModule.getInstance().photoDaoHelper }

    private fun loadAlbumPhoto(sortBy: Int, sortType: Int): Boolean {
        // one key per sort setting, so an unchanged setting does not reload
        val newRequestKey = sortBy * 4 + sortType
        // For example, sortBy 2 descending gives 2*4+1=9. getAndSet stores the new key as it reads
        // the old one, so the next call compares against 9.
        val lastKey = lastRequestKey.getAndSet(newRequestKey)
        if (lastKey == newRequestKey) {
            return false
        }
        // The old source is detached first so the previous query stops posting into photoPairs.
        photoPairsSource.removeSource(albumsSource)
        albumsSource = photoDaoHelper.listPhotoAlbumLD(sortBy, sortType)
        photoPairsSource.addSource(albumsSource) {
            photoPairsSource.postValue(Pair(false, it))
        }
        return true
    }

    fun loadPhotos(context: Context): Boolean {
        // Descending maps to sortType 1 and ascending to 0.
        return loadAlbumPhoto(PreferenceHelper.getPhotoAlbumSortBy(context),
                if (!PreferenceHelper.getPhotoAlbumSortAscending(context)) 1 else 0)
    }

}
