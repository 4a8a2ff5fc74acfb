/*
 * Turns the rows of a MediaStore video cursor into VideoEntity objects and appends them to the
 * receiving list. The cursor is read forward from its current position, and rows without a usable
 * file path are skipped. Any failure is logged, and the rows added before it stay in the list.
 */
package com.obralix.music.ui.video

import android.database.Cursor
import android.os.Build
import android.provider.MediaStore
import com.obralix.music.data.models.videos.VideoEntity
import com.utility.DebugLog
import java.io.File

/**
 * Returns the receiver itself, so callers can chain on a fresh list. The cursor is neither rewound
 * nor closed here; that is left to the caller.
 */
fun MutableList<VideoEntity>.readVideos(cursor: Cursor): List<VideoEntity> {
    try {
        // Throws if the cursor's projection lacks any of these columns. The catch below then logs
        // it, and no rows are added.
        val colId = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
        val colName = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
        val colDuration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
        val colSize = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
        val colUpdate = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)
        val colAlbum = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM)
        val colArtist = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST)
        val colDateId = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
        val colPath = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        val colRes = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)
        while (cursor.moveToNext()) {
            val path = cursor.getString(colPath) ?: ""
            if (path.isEmpty()) continue
            // Before Android R, rows whose file is no longer on disk are also dropped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !File(path).exists()) continue
            val id = cursor.getLong(colId)
            val nameWithExtension = cursor.getString(colName) ?: ""
            // Keeps everything before the last dot, so "clip.final.mp4" becomes "clip.final", and
            // a name with no dot stays whole.
            val name = nameWithExtension.substringBeforeLast('.')
            val duration = cursor.getLong(colDuration)
            val size = cursor.getLong(colSize)
            val albumName = (if (cursor.isNull(colAlbum)) null else cursor.getString(colAlbum)) ?: ""
            val artisName = (if (cursor.isNull(colArtist)) null else cursor.getString(colArtist)) ?: ""
            // As the constructor call below shows, dateModified is filled from DATE_MODIFIED and
            // dateAdded from DATE_ADDED.
            val dateAdded = cursor.getLong(colUpdate)
            val dateId = cursor.getLong(colDateId)
            val res = (if (cursor.isNull(colRes)) null else cursor.getString(colRes)) ?: ""
            val item =
                VideoEntity(
                    id = id,
                    title = name,
                    data = path,
                    size = size,
                    duration = duration,
                    dateAdded = dateId,
                    dateModified = dateAdded,
                    resolution = res,
                    album = albumName,
                    artist = artisName
                )
            add(item)
        }
    } catch (e: Exception) {
        DebugLog.loge(e)
    }
    return this
}
