package com.obralix.music.data.models.photo

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import java.io.Serializable

data class Photo(
        val id: Long,
        var title: String,
        val data: String,
        var size: Int,
        var dateAdded: Long,
        val dateModified: Long,
        val albumName: String,
        val folderPath: String?,
        var isFavorite: Boolean,
        var isTrash: Boolean,

        val width: Int,
        val height: Int
) : Serializable {
    /**
     * The URI is built from id alone under external MediaStore images. data and folderPath play no
     * part, so id must be the MediaStore row id.
     */
    val uri: Uri get() {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
    }
}
