/*
 * Extends VideoEntity with play history, an optional rename record, a display name and a lookup
 * for a subtitle file beside the video. Equality uses id and data, while hashing uses id alone.
 */
package com.obralix.music.data.models.videos

import java.io.File

class Video : VideoEntity {

    var lastPlayTime: Long? = null

    /**
     * Reads as 0 while unset, even though the stored field stays null.
     */
    var playCount: Int? = null
        get() = field ?: 0

    var extended: VExtension? = null

    constructor(id: Long, title: String, data: String, size: Long, duration: Long,
                dateAdded: Long, dateModified: Long, resolution: String, album: String, artist: String,
                folderPath: String, folderName: String, extended: VExtension?) : super(id, title, data, size, duration, dateAdded, dateModified, resolution, album, artist, folderPath, folderName) {
        this.extended = extended
    }

    /**
     * Derives the folder from data: /sdcard/Movies/a.mp4 gives /sdcard/Movies and Movies. A path
     * with no separator gives folderPath equal to data and an empty folderName.
     */
    constructor(id: Long, title: String, data: String, size: Long, duration: Long,
                dateAdded: Long, dateModified: Long, resolution: String, album: String, artist: String) :
            this(id, title, data, size, duration, dateAdded, dateModified, resolution, album, artist,
                    data.substringBeforeLast(File.separatorChar), data.substringBeforeLast(File.separatorChar).
                    substringAfterLast(File.separatorChar, ""),
                    null)

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is Video)
            return false
        if (other === this)
            return true
        // Equal videos share an id, so the id-only hashCode stays consistent with this.
        return this.id == other.id && this.data == other.data
    }

    val displayName: String
        get() = extended?.modifiedName ?: title

    fun getSubtitlePath(): String? {
        // With folderPath /sdcard/Movies and title clip, this checks /sdcard/Movies/clip.srt.
        val path = "$folderPath${File.separatorChar}$title.srt"
        return if (File(path).exists()) path else null
    }

    override fun hashCode(): Int {
        // toInt keeps only the low 32 bits of the Long id.
        return id.toInt()
    }
}
