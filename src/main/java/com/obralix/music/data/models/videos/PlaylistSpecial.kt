/*
 * Defines fixed negative ids for the favourite, recent and most-played video playlists, a lazily
 * created VideoPlaylist with an empty name for each, and a lookup from those ids to drawable
 * icons.
 */
package com.obralix.music.data.models.videos

import com.toh.mp3.music.player.R

object PlaylistSpecial {
    const val FAVORITE_ID: Long = -99999
    const val RECENT_PLAY_ID: Long = -1000
    const val MOST_PLAY_ID: Long = -1001

    val favoritePlaylist: VideoPlaylist by lazy {
        VideoPlaylist(playlistId = FAVORITE_ID, playlistName = "")
    }
    val recentPlaylist: VideoPlaylist by lazy {
        VideoPlaylist(playlistId = RECENT_PLAY_ID, playlistName = "")
    }
    val mostPlayPlaylist: VideoPlaylist by lazy {
        VideoPlaylist(playlistId = MOST_PLAY_ID, playlistName = "")
    }

    /**
     * Returns 0, meaning no icon resource, for any id other than the three above, such as an
     * ordinary playlist id.
     */
    fun getIconResource(id: Long): Int {
        return when (id) {
            FAVORITE_ID -> R.drawable.ic_video_playlist_favourite
            RECENT_PLAY_ID -> R.drawable.ic_video_playlist_recent_play
            MOST_PLAY_ID -> R.drawable.ic_video_playlist_most_play
            else -> 0
        }
    }
}
