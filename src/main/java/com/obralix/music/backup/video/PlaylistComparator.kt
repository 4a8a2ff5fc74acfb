/*
 * Orders items as VideoPlaylist by their isAlreadyExist flag, casting each compared item, so
 * playlists flagged false sort before those flagged true.
 */
package com.obralix.music.backup.video

import com.obralix.music.data.models.videos.VideoPlaylist
import java.util.Comparator

class PlaylistComparator<T> :Comparator<T?> {
    override fun compare(o1: T?, o2: T?): Int {
        val m1:VideoPlaylist = o1 as VideoPlaylist
        val m2:VideoPlaylist = o2 as VideoPlaylist
        return compareValues(m1.isAlreadyExist,m2.isAlreadyExist)
    }

}
