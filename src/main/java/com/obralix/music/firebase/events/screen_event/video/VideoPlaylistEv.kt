/*
 * Supplies the button, popup and screen name for the playlist tab of the main video screen. It
 * covers toolbar and item taps and the popups for more options, item options, sorting, backup,
 * restore, conflicts, folder selection and deleting empty playlists. Screen-level entries leave
 * popupName empty, and no entry overrides "main_video_tab_playlist".
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoPlaylistEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "main_video_tab_playlist",
) : ScreenEventInfo {
    MORE("more"),
    ADD("add"),
    SORT("sort"),
    ITEM_CLICK("item_clicked"),
    ITEM_MORE("item_more"),

    //Popup more
    POPUP_MORE_BACKUP_ALL("back_up_all_playlists", "popup_more"),
    POPUP_MORE_RESTORE_PLAYLIST("restore_playlist", "popup_more"),
    /**
     * Hiding and showing smart playlists are two entries rather than one toggle, so each direction
     * has its own button name.
     */
    POPUP_MORE_HIDE_SMART_PLAYLIST("hide_smart_playlist", "popup_more"),
    POPUP_MORE_SHOW_SMART_PLAYLIST("show_smart_playlist", "popup_more"),
    POPUP_MORE_DELETE_EMPTY_PLAYLIST("delete_empty_playlists", "popup_more"),

    //Popup Item more
    POPUP_ITEM_MORE_PLAY("play", "popup_playlist_item_more"),
    POPUP_ITEM_MORE_ADD_TO_PLAYLIST("add_to_playlist", "popup_playlist_item_more"),
    POPUP_ITEM_MORE_ADD_TO_FAVOURITE("add_to_favourite", "popup_playlist_item_more"),
    POPUP_ITEM_MORE_RENAME("rename", "popup_playlist_item_more"),
    POPUP_ITEM_MORE_DELETE("delete", "popup_playlist_item_more"),
    POPUP_ITEM_MORE_PLAY_AS_AUDIO("play_as_audio", "popup_playlist_item_more"),
    POPUP_ITEM_MORE_BACKUP("backup", "popup_playlist_item_more"),
    POPUP_ITEM_MORE_SHARE("share", "popup_playlist_item_more"),

    //Popup Sort
    POPUP_SORT_BY_NAME("sort_by_title", "popup_video_playlist_sort"),
    /**
     * This sort popup is named "popup_video_playlist_sort", not "popup_video_sort", and it offers
     * sorting by number of tracks instead of duration, size or play count.
     */
    POPUP_SORT_BY_DATE_ADD("sort_by_date_added", "popup_video_playlist_sort"),
    POPUP_SORT_BY_NO_OF_TRACKS("sort_by_no_of_tracks", "popup_video_playlist_sort"),
    POPUP_SORT_BY_ASCENDING("order_by_ascending", "popup_video_playlist_sort"),
    POPUP_SORT_BY_DESCENDING("order_by_descending", "popup_video_playlist_sort"),
    POPUP_SORT_BY_CONFIRM("confirm", "popup_video_playlist_sort"),
    POPUP_SORT_BY_CANCEL("cancel", "popup_video_playlist_sort"),

    //Popup First time backup all
    POPUP_FIRST_TIME_BACKUP_ALL_OK("ok", "popup_first_time_backup_all"),

    //Popup first time restore
    POPUP_FIRST_TIME_RESTORE_OK("ok", "popup_first_time_restore"),

    //Popup restore
    POPUP_RESTORE_BROWSE("browse", "popup_restore"),
    POPUP_RESTORE_CANCEL("cancel", "popup_restore"),

    //Popup restore playlist listing
    POPUP_RESTORE_LISTING_RESTORE_NOW("restore", "popup_restore_playlist"),
    POPUP_RESTORE_LISTING_CANCEL("cancel", "popup_restore_playlist"),
    /**
     * Checking and unchecking a row in the restore listing are two button names under the same
     * popup.
     */
    POPUP_RESTORE_ITEM_CHECKED("item_checked", "popup_restore_playlist"),
    POPUP_RESTORE_ITEM_UNCHECKED("item_unchecked", "popup_restore_playlist"),

    //Popup item info restore
    POPUP_ITEM_INFO_OK("ok", "popup_restore_item_info"),

    //Popup conflict playlist
    POPUP_CONFLICT_PLAYLIST_IGNORE("ignore", "popup_conflict_playlist"),
    /**
     * Several popups here share button names such as "ok", "cancel" and "confirm", so only
     * popupName tells apart, say, the restore result ok and the backup result ok.
     */
    POPUP_CONFLICT_PLAYLIST_REPLACE_ALL("replace_all", "popup_conflict_playlist"),
    POPUP_CONFLICT_PLAYLIST_CANCEL("cancel", "popup_conflict_playlist"),

    //Popup restore result
    POPUP_RESTORE_RESULT("ok", "popup_restore_result"),

    //Popup backup
    POPUP_BACKUP_CANCEL("cancel", "popup_backup"),
    /**
     * POPUP_BACKUP_CONFIRM and POPUP_SELECT_FOLDER_CONFIRM both emit "confirm" and differ only in
     * popupName.
     */
    POPUP_BACKUP_CONFIRM("confirm", "popup_backup"),

    //Popup backup result
    POPUP_BACKUP_RESULT_OK("ok", "popup_backup_result"),

    //Popup select folder
    POPUP_SELECT_FOLDER_CANCEL("cancel", "popup_select_folder"),
    POPUP_SELECT_FOLDER_CONFIRM("confirm", "popup_select_folder"),

    //Popup delete empty
    POPUP_DELETE_EMPTY_DELETE("confirm", "popup_delete_empty"),
    /**
     * POPUP_DELETE_EMPTY_DELETE emits "confirm" rather than "delete", so this popup reports the
     * button names "confirm" and "cancel".
     */
    POPUP_DELETE_EMPTY_CANCEL("cancel", "popup_delete_empty"),
}
