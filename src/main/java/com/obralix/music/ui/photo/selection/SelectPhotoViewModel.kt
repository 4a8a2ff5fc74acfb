/*
 * ViewModel that passes actions on selected photos to PhotoUtils. Adding to favourites runs in
 * viewModelScope on the IO dispatcher with the application's coroutine exception handler. Delete
 * confirmation and sharing are called directly on the caller's thread.
 */
package com.obralix.music.ui.photo.selection

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.utils.PhotoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectPhotoViewModel : ViewModel() {
    fun addToFavourites(
        context: BaseActivity,
        photoSelects: Collection<Photo>,
        callbackSuccess: ((Boolean) -> Unit)? = null
    ) {
        // The job is cancelled when the ViewModel is cleared, and the exception handler catches
        // failures that would otherwise reach the scope.
        viewModelScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            PhotoUtils.addToFavourites(
                context,
                photoSelects,
                callbackSuccess
            )
        }
    }

    fun deletePhotos(context: Context, photoSelects: Collection<Photo>) {
        PhotoUtils.showDeleteConfirm(
            context,
            photoSelects,
            "photo_selection"
        )
    }

    fun sharePhotos(context: Context, photoSelects: Collection<Photo>) {
        PhotoUtils.sharePhotos(
            context,
            photoSelects
        )
    }
}
