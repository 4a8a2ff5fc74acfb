/*
 * Turns MediaStore audio cursor rows into Song objects, and holds an Intent Parcelable reader that
 * picks the typed getter by API level. readSongsFromCursor looks up each column index once, then
 * walks the cursor from its current position. It skips rows without a file path and, before API
 * 30, rows whose file is missing on disk. It appends to and returns the list it was given.
 */
@file:JvmName("SongQueryKt")

package com.obralix.music.utils

import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.Parcelable
import android.provider.MediaStore
import com.obralix.music.data.models.Song
import com.utility.DebugLog
import java.io.File

@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T: Parcelable> Intent.readParcelableExtra(key: String, classType: Class<T>) : T? {
    // The erased cast on the old path only checks the Parcelable bound, so classType matters on
    // API 33+ only.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) getParcelableExtra<Parcelable>(key) as? T
    else getParcelableExtra(key, classType)
}

/** Reads songs from a MediaStore audio cursor and appends them to the given list. */
fun readSongsFromCursor(listSongs: MutableList<Song>, cursor: Cursor): MutableList<Song> {
    try {
        // Each index is looked up once per cursor. A missing column gives -1, and reading -1 makes
        // the cursor throw, which ends the whole read through the catch below.
        val colIndexMap = mutableMapOf<String, Int>().apply {
            put(MediaStore.Audio.Media._ID, cursor.getColumnIndex(MediaStore.Audio.Media._ID))
            put(MediaStore.Audio.Media.TITLE, cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
            put(MediaStore.Audio.Media.TRACK, cursor.getColumnIndex(MediaStore.Audio.Media.TRACK))
            put(MediaStore.Audio.Media.YEAR, cursor.getColumnIndex(MediaStore.Audio.Media.YEAR))
            put(MediaStore.Audio.Media.DURATION, cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
            put(MediaStore.Audio.Media.DATA, cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
            put(MediaStore.Audio.Media.DATE_MODIFIED, cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED))
            put(MediaStore.Audio.Media.ALBUM_ID, cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
            put(MediaStore.Audio.Media.ALBUM, cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))
            put(MediaStore.Audio.Media.ARTIST_ID, cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID))
            put(MediaStore.Audio.Media.ARTIST, cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
            put(MediaStore.Audio.Media.DATE_ADDED, cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED))
        }

        // moveToNext advances from wherever the cursor already is, so rows before that position
        // are not read. The cursor is also left open for the caller.
        while (cursor.moveToNext()) {
            val path = cursor.getString(colIndexMap[MediaStore.Audio.Media.DATA]!!) ?: ""
            if (path.isEmpty()) continue

            // Only before API 30 is the DATA path checked on disk, dropping rows for files that no
            // longer exist. From API 30 on, any non-empty path is kept.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                val file = File(path)
                if (!file.exists()) continue
            }

            // The title loses its last dot and everything after it: "Track.mp3" becomes "Track",
            // "Intro v1.2" becomes "Intro v1", and a title with no dot stays whole. Song and
            // artist IDs read as Long are narrowed to Int. Null album or artist names become
            // "<unknown>".
            val song = Song(
                cursor.getLong(colIndexMap[MediaStore.Audio.Media._ID]!!).toInt(),
                (cursor.getString(colIndexMap[MediaStore.Audio.Media.TITLE]!!) ?: "").substringBeforeLast('.'),
                cursor.getInt(colIndexMap[MediaStore.Audio.Media.TRACK]!!),
                cursor.getInt(colIndexMap[MediaStore.Audio.Media.YEAR]!!),
                cursor.getLong(colIndexMap[MediaStore.Audio.Media.DURATION]!!),
                path,
                cursor.getLong(colIndexMap[MediaStore.Audio.Media.DATE_MODIFIED]!!),
                cursor.getLong(colIndexMap[MediaStore.Audio.Media.ALBUM_ID]!!),
                cursor.getString(colIndexMap[MediaStore.Audio.Media.ALBUM]!!) ?: "<unknown>",
                cursor.getLong(colIndexMap[MediaStore.Audio.Media.ARTIST_ID]!!).toInt(),
                cursor.getString(colIndexMap[MediaStore.Audio.Media.ARTIST]!!) ?: "<unknown>",
            )
            song.dateAdded = cursor.getLong(colIndexMap[MediaStore.Audio.Media.DATE_ADDED]!!)
            listSongs.add(song)
        }
    } catch (e: Exception) {
        // Any failure stops the loop and is only logged. Songs appended before it stay in the
        // returned list, so a partial read looks like a complete one.
        DebugLog.loge(e)
    }
    return listSongs
}
