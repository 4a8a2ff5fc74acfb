/*
 * Holds the stored metadata of one video file as serializable values. The short constructor
 * derives the containing folder path and folder name from the file path in data.
 */
package com.obralix.music.data.models.videos

import java.io.File
import java.io.Serializable

open class VideoEntity
constructor(val id: Long,
            val title: String,
            val data: String,
            val size: Long,
            val duration: Long,
            val dateAdded: Long,
            val dateModified: Long,
            val resolution: String,
            val album: String, val artist: String,
            val folderPath: String,
            val folderName: String) : Serializable {

    // /sdcard/Movies/a.mp4 gives folderPath /sdcard/Movies and folderName Movies, the
    // second-to-last segment. With no separator, split returns one element and index -1 throws.
    constructor(id: Long, title: String, data: String, size: Long, duration: Long, dateAdded: Long, dateModified: Long, resolution: String, album: String, artist: String) :
            this(id, title, data, size, duration, dateAdded, dateModified, resolution, album, artist,
                    data.substringBeforeLast(File.separatorChar, ""),
                    data.split(File.separatorChar).let { it[it.size - 2] })
}
