/*
 * Handles restore-list item events by logging popup analytics; an info click also opens the
 * duplicate-playlist info for that playlist.
 */
package com.obralix.music.backup

import com.obralix.music.data.models.Playlist
import com.obralix.music.ui.base.BaseActivity
import analytics.FirebaseEvents

class PlaylistActionListener(private val activity: BaseActivity) : RestorePlaylistAdapter.OnPlaylistActionListener {
    override fun onPlaylistChecked(playlist: Playlist?, checked: Boolean) {
        FirebaseEvents.logPopupEvent(
            BackupPlaylistHelper.screenName,
            if (checked) "item_checked" else "item_unchecked", "popup_restore_playlist"
        )
    }

    override fun onPlaylistInfoClick(playlist: Playlist?) {
        // The playlist is asserted non-null, so a null here throws before the info event is
        // logged.
        BackupPlaylistHelper.showDuplicatePlaylistInfo(activity, playlist!!)
        FirebaseEvents.logPopupEvent(
            BackupPlaylistHelper.screenName, "info", "popup_restore_playlist"
        )
    }
}
