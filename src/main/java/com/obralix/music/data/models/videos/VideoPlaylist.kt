/*
 * Extends the stored playlist entity with a localized display name, a favourite flag and counters
 * that fall back to defaults when left null.
 */
package com.obralix.music.data.models.videos

import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import tabs.LocaleHelper

class VideoPlaylist : VideoPlaylistEntity {
    // Built-in playlists use fixed negative ids: -99999 favorites, -1000 recently played, -1001 most played
    val displayName: String
        get() {
            if (playlistId == -99999L) {
                return LocaleHelper.getLocalizedContext(BaseApplication.appContext).getString(R.string.lbl_video_favorites)
            }
            if (playlistId == -1000L) {
                return LocaleHelper.getLocalizedContext(BaseApplication.appContext).getString(R.string.str_s_recently_played)
            }
            // Any other non-null id shows the stored name, and a null id yields an empty string.
            return if (playlistId == -1001L) {
                LocaleHelper.getLocalizedContext(BaseApplication.appContext).getString(R.string.str_s_most_played)
            } else if (playlistId != null) {
                this.playlistName
            } else {
                ""
            }
        }

    val isFavourite: Boolean
        get() = playlistId != null && playlistId == -99999L

    /**
     * Reads 0 until a duration is assigned.
     */
    var totalDuration: Long? = null
        get() = field ?: 0L

    /**
     * Starts at 0, so the list size is used only after this is set to null; e.g. null with 4
     * videos reads 4, and null with no list reads 0.
     */
    var videoCount: Int? = 0
        get() = field ?: videos?.size ?: 0

    var currentCount = 0

    var videos: List<Video>? = null

    constructor(playlistId: Long?, playlistName: String) : super(playlistId, playlistName)

    var isAlreadyExist = false

    var isSelected: Boolean = true
    var modified = System.currentTimeMillis()
}
