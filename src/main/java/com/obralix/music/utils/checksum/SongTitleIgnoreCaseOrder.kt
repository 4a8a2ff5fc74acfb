package com.obralix.music.utils.checksum

import com.obralix.music.data.models.Song

/**
 * Titles differing only in case fall back to path order; otherwise titles compare
 * ignoring case.
 */
internal object SongTitleIgnoreCaseOrder : Comparator<Song> {
    override fun compare(o1: Song, o2: Song): Int =
        if (o1.title.equals(o2.title, ignoreCase = true)) {
            // Same title: order by file path
            o1.data.compareTo(o2.data)
        } else {
            o1.title.compareTo(o2.title, ignoreCase = true)
        }
}
