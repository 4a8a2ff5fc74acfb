/*
 * Orders song sets by the title of each set's first song, case-sensitively; an empty set throws.
 */
package com.obralix.music.utils.checksum

import com.obralix.music.data.models.Song
import java.util.TreeSet

internal object SongSetTitleOrder : Comparator<TreeSet<Song>> {
    override fun compare(o1: TreeSet<Song>, o2: TreeSet<Song>): Int =
        o1.first().title.compareTo(o2.first().title)
}
