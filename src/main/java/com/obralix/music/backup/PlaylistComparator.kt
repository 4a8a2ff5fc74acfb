/*
 * Orders playlists by isAlreadyExist, so those with false sort before true.
 */
package com.obralix.music.backup

import com.obralix.music.data.models.Playlist

class PlaylistComparator : Comparator<Playlist> {
    override fun compare(o1: Playlist, o2: Playlist): Int {
        return compareValues(o1.isAlreadyExist, o2.isAlreadyExist)
    }
}
