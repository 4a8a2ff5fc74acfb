/*
 * Maps the controls of the video playlist detail screen and of its item more, info, add to
 * playlist, new playlist and sort popups to button, popup and screen name values. Every entry
 * keeps the screenName "video_playlist_detail".
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoPlaylistDetailEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "video_playlist_detail",
) : ScreenEventInfo {
    /**
     * Only these four entries leave popupName empty, and every other entry names the popup it
     * belongs to.
     */
    SORT("sort"),
    VIEW_MODE("view_mode"),
    SELECTION("selection"),
    BACK("back"),

    //Popup Item More
    POPUP_ITEM_MORE_PLAY("play", "popup_video_item_more"),
    /**
     * This popup shares "popup_video_item_more" with VideoLocalEv but adds info and share entries,
     * and screenName keeps the two screens apart.
     */
    POPUP_ITEM_MORE_ADD_TO_PLAYLIST("add_to_playlist", "popup_video_item_more"),
    POPUP_ITEM_MORE_ADD_TO_FAVOURITE("add_to_favourite", "popup_video_item_more"),
    POPUP_ITEM_MORE_RENAME("rename", "popup_video_item_more"),
    POPUP_ITEM_MORE_DELETE("delete", "popup_video_item_more"),
    POPUP_ITEM_MORE_PLAY_AS_AUDIO("play_as_audio", "popup_video_item_more"),
    POPUP_ITEM_MORE_INFO("info", "popup_video_item_more"),
    POPUP_ITEM_MORE_SHARE("share", "popup_video_item_more"),

    //Popup Info
    POPUP_INFO_OK("ok", "popup_info"),

    //Popup Add to playlist
    POPUP_ADD_TO_PLAYLIST_CREATE_NEW_PLAYLIST("create_new_playlist", "popup_add_to_playlist"),
    POPUP_ADD_NEW_PLAYLIST_CREATE("create", "popup_add_new_playlist"),
    POPUP_ADD_NEW_PLAYLIST_CANCEL("cancel", "popup_add_new_playlist"),

    //Popup sort
    POPUP_SORT_BY_NAME("sort_by_title", "popup_video_sort"),
    POPUP_SORT_BY_DATE_ADD("sort_by_date_added", "popup_video_sort"),
    POPUP_SORT_BY_DURATION("sort_by_duration", "popup_video_sort"),
    POPUP_SORT_BY_SIZE("sort_by_size", "popup_video_sort"),
    POPUP_SORT_BY_MOST_PLAYED("sort_by_most_played", "popup_video_sort"),
    POPUP_SORT_BY_ASCENDING("order_by_ascending", "popup_video_sort"),
    POPUP_SORT_BY_DESCENDING("order_by_descending", "popup_video_sort"),
    /**
     * Confirm and cancel are reported apart from the sort and order choices made before them.
     */
    POPUP_SORT_BY_CONFIRM("confirm", "popup_video_sort"),
    POPUP_SORT_BY_CANCEL("cancel", "popup_video_sort"),
}
