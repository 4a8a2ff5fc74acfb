/*
 * Builds the song's content URI by appending its cursorId to the external audio media collection
 * URI.
 */
package com.obralix.music.ui.photo.create_video

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import com.obralix.music.data.models.Song

fun Song.songToUri(): Uri {
    return ContentUris.withAppendedId(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        this.cursorId.toLong()
    )
}
