/*
 * Holds the photo detail screen's state taken from its arguments bundle (search keyword, selected
 * photo IDs, album path and slideshow flag) and forwards favourite and delete actions to the photo
 * DAO helper and PhotoUtils. restoreArguments must run before these values reflect the screen's
 * arguments; a key missing from the bundle leaves the earlier value in place, except for the
 * slideshow flag, which is always reset.
 */
package com.obralix.music.ui.photo.detail

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.AppModule
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.utils.PhotoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhotoDetailViewModel : ViewModel() {
    var searchKeyword: String = ""
        private set
    var selectedIdSet: Set<Long> = emptySet()
        private set
    var albumPath: String? = null
        private set
    var slideShow: Boolean = false
    private var selectedPhotoIds: LongArray? = null
    private var initialSlideShow: Boolean = false
    private fun setSelectedIds(selectedIds: LongArray?) {
        // A null or empty array gives an empty set, but the raw array is still kept for
        // hasSelection.
        selectedIdSet = if (selectedIds == null || selectedIds.isEmpty()) {
            emptySet()
        } else {
            selectedIds.toHashSet()
        }
        selectedPhotoIds = selectedIds
    }

    fun addToFavourites(photo: Photo?) {
        if (photo == null) return
        AppModule.getInstance().photoDaoHelper
            .addToFavourite(listOf(photo))
    }

    fun deletePhoto(context: Context?, photo: Photo?, s: String?) {
        context ?: return
        photo ?: return
        PhotoUtils.showDeleteConfirm(context, listOf(photo), s)
    }

    fun removePhotoFromFavourites(photo: Photo?) {
        if (photo == null) return
        // Removal runs on the IO dispatcher, and errors go to the application's shared exception
        // handler.
        viewModelScope.launch(
            Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler
        ){
            PhotoUtils.removeFromFavourites(listOf(photo))
        }
    }

    fun hasSelection(): Boolean {
        // Returns false both when no array was passed and when the array is empty.
        return selectedPhotoIds?.isEmpty() == false
    }
    fun isInitialSlideShow(): Boolean = initialSlideShow
    fun restoreArguments(arguments: Bundle?) {
        if (arguments?.containsKey("KEY_SEARCH") == true) {
            searchKeyword = arguments.getString("KEY_SEARCH", "")
        }
        if (arguments?.containsKey("KEY_PHOTO_SELECTED_LIST") == true) {
            setSelectedIds(arguments.getLongArray("KEY_PHOTO_SELECTED_LIST"))
        }
        if (arguments?.containsKey("KEY_ALBUM_PATH") == true) {
            albumPath = arguments.getString("KEY_ALBUM_PATH")
        }
        // Slideshow defaults to on when the key or the whole bundle is missing; initialSlideShow
        // keeps this starting value while slideShow can be changed later.
        val startSlide = arguments?.getBoolean("KEY_SLIDE_SHOW", true) ?: true
        slideShow = startSlide
        initialSlideShow = startSlide
    }

}
