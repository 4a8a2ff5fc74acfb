/*
 * Defines the button, popup and screen name for each control on the local tab of the main video
 * screen and for the popups it opens: item more, info, add to playlist, new playlist, sort and
 * delete. No entry overrides screenName, so all of them report "main_video_tab_local".
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoLocalEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "main_video_tab_local",
) : ScreenEventInfo {
    /**
     * Entries with one argument are plain screen controls, and their empty popupName sets them
     * apart from popup buttons.
     */
    ITEM_CLICK("item_clicked"),
    ITEM_MORE("item_more"),
    EXPAND_MORE("expand_more"),
    /**
     * CLOSE_RECENT emits "close", not a string built from the constant name.
     */
    CLOSE_RECENT("close"),
    SORT("sort"),
    VIEW_MODE("view_mode"),
    SELECTION("selection"),
    //Popup Item More
    POPUP_ITEM_MORE_PLAY("play", "popup_video_item_more"),
    POPUP_ITEM_MORE_ADD_TO_PLAYLIST("add_to_playlist", "popup_video_item_more"),
    POPUP_ITEM_MORE_ADD_TO_FAVOURITE("add_to_favourite", "popup_video_item_more"),
    POPUP_ITEM_MORE_RENAME("rename", "popup_video_item_more"),
    POPUP_ITEM_MORE_DELETE("delete", "popup_video_item_more"),
    POPUP_ITEM_MORE_PLAY_AS_AUDIO("play_as_audio", "popup_video_item_more"),

    //Popup Info
    POPUP_INFO_OK("ok", "popup_info"),

    //Popup Add to playlist
    POPUP_ADD_TO_PLAYLIST_CREATE_NEW_PLAYLIST("create_new_playlist", "popup_add_to_playlist"),
    /**
     * Button names repeat across popups, for example "cancel" here, in sort and in delete, so only
     * the pair of popupName and buttonName identifies one control.
     */
    POPUP_ADD_NEW_PLAYLIST_CREATE("create", "popup_add_new_playlist"),
    POPUP_ADD_NEW_PLAYLIST_CANCEL("cancel", "popup_add_new_playlist"),

    //Popup sort
    POPUP_SORT_BY_NAME("sort_by_title", "popup_video_sort"),
    /**
     * These sort button and popup names match VideoFolderDetailEv and VideoPlaylistDetailEv
     * exactly, so screenName alone tells those screens' sort taps apart.
     */
    POPUP_SORT_BY_DATE_ADD("sort_by_date_added", "popup_video_sort"),
    POPUP_SORT_BY_DURATION("sort_by_duration", "popup_video_sort"),
    POPUP_SORT_BY_SIZE("sort_by_size", "popup_video_sort"),
    POPUP_SORT_BY_MOST_PLAYED("sort_by_most_played", "popup_video_sort"),
    POPUP_SORT_BY_ASCENDING("order_by_ascending", "popup_video_sort"),
    POPUP_SORT_BY_DESCENDING("order_by_descending", "popup_video_sort"),
    POPUP_SORT_BY_CONFIRM("confirm", "popup_video_sort"),
    POPUP_SORT_BY_CANCEL("cancel", "popup_video_sort"),

    //Popup Delete
    POPUP_DELETE_CANCEL("cancel", "popup_delete"),
    POPUP_DELETE_DELETE("delete", "popup_delete"),
    POPUP_DELETE_DELETE_PERMANENTLY("delete_permanently", "popup_delete"),
}
