package com.obralix.music.backup

import com.obralix.music.data.models.Playlist
import com.obralix.music.ui.base.BaseActivity
import analytics.FirebaseEvents

class PlaylistActionListener(private val activity: BaseActivity) : PlaylistRestoreAdapter.ActionListener {
    override fun onItemChecked(playlist: Playlist, checked: Boolean) {
        // Only an analytics event is logged; the checked state is not stored here.
        FirebaseEvents.logPopupEvent(
            BackupPlaylistHelper.getScreenName(),
            if (checked) "item_checked" else "item_unchecked", "popup_restore_playlist"
        )
    }

    override fun onItemInfo(playlist: Playlist) {
        // The duplicate info is shown before the event is logged.
        BackupPlaylistHelper.showDuplicatePlaylistInfoOn(activity, playlist)
        FirebaseEvents.logPopupEvent(
            BackupPlaylistHelper.getScreenName(), "info", "popup_restore_playlist"
        )
    }
}
