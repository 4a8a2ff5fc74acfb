/*
 * Carries one song's data path, cursor id, optional grouping ids and names, and its play count.
 */
package com.obralix.music.data.models

data class SongCustomModel(
        val data: String, val cursorId: Int, val albumId: Long?, val albumName: String?,
        val artistName: String?, val genreName: String?, val playlistId: Long?, val folderId: Long?,
        val playCount: Int
)
