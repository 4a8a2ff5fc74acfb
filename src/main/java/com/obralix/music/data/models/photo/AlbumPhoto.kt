package com.obralix.music.data.models.photo

import java.io.Serializable

data class AlbumPhoto(
        val albumName: String,
        var photoCount: Int = 0,
        val folderPath: String, // folder path or "\/<>" to detect "Favorite album"
        val avatarPath: String
) : Serializable {
    /**
     * True only when folderPath is exactly the literal marker \/<>, not a folder path.
     */
    val isAlbumFavourite: Boolean
        get() = folderPath == "\\/<>"
}
