/*
 * Events for the playlists tab of the main audio screen, under screenName
 * "main_audio_tab_playlists". Toolbar buttons pass one argument and keep an empty popupName. The
 * backup and restore dialogs pass a second argument that names the dialog.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioPlaylistEv(override val buttonName: String, override val popupName: String = "", override val screenName: String = "main_audio_tab_playlists") : ScreenEventInfo {
    MAIN_PLAYLIST_SEARCH("search"),
    MAIN_PLAYLIST_ADD("add"),
    MAIN_PLAYLIST_SORT("sort"),
    MAIN_PLAYLIST_MORE("more"),
    
    /**
     * Several dialogs share the button names "ok" and "cancel", so the popupName argument
     * separates them; for example, cancel is reported with "restore" or with "backup_dialog".
     */
    POPUP_FIRST_TIME_BACKUP_ALL_OK("ok", "first_time_backup_all"),
    POPUP_FIRST_TIME_RESTORE_OK("ok", "first_time_restore"),
    POPUP_RESTORE_BROWSE("browse", "restore"),
    POPUP_RESTORE_CANCEL("cancel", "restore"),
    POPUP_RESTORE_INFO_RESTORE_NOW("restore", "restore_info"),
    POPUP_RESTORE_INFO_CANCEL("cancel", "restore_info"),
    POPUP_RESTORE_DUPLICATE_CANCEL("cancel", "restore_info_duplicate"),
    POPUP_RESTORE_DUPLICATE_OK("ok", "restore_info_duplicate"),
    POPUP_CONFLICT_PLAYLIST_IGNORE("ignore", "popup_conflict_playlist"),
    POPUP_CONFLICT_PLAYLIST_REPLACE_ALL("replace_all", "popup_conflict_playlist"),
    POPUP_CONFLICT_PLAYLIST_CANCEL("cancel", "popup_conflict_playlist"),
    POPUP_RESTORE_RESULT("ok", "restore_result"),
    POPUP_BACKUP_CANCEL("cancel", "backup_dialog"),
    POPUP_BACKUP_CONFIRM("confirm", "backup_dialog"),
    POPUP_BACKUP_RESULT_OK("ok", "backup_result");
}
