/*
 * Reacts to rows in the restore-playlist list: a click opens info about that playlist, while
 * checking or unchecking a row only logs an analytics event.
 */
package com.obralix.music.backup.video

import analytics.FirebaseEvents
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.BaseActivity
import playlist.restore.RestorePlaylistAdapter

class RestorePlaylistCallback(private val activity: BaseActivity) : RestorePlaylistAdapter.OnPlaylistListener {

    override fun onItemClick(playlist: VideoPlaylist) {

            VideoBackupPlaylistHelper.showPlaylistInfo(activity,playlist)
            FirebaseEvents.logPopupEvent("main_video_tab_playlist", "info", "popup_restore_playlist")


    }

    /**
     * The check state is only logged; this callback keeps no record of which playlists are
     * selected.
     */
    override fun onItemSelected(playlist: VideoPlaylist, isChecked: Boolean) {

            FirebaseEvents.logPopupEvent("main_video_tab_playlist", if (isChecked) "item_checked" else "item_unchecked", "popup_restore_playlist")

    }

}
