/*
 * Gives each tappable control on the video folder detail screen and its sort popup a fixed button
 * name, popup name and screen name through the ScreenEventInfo properties.
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoFolderDetailEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "video_folder_detail",
) : ScreenEventInfo {
    /**
     * Screen-level controls pass only a button name, so popupName keeps its empty default and
     * screenName stays "video_folder_detail" for every entry.
     */
    SORT("sort"),
    VIEW_MODE("view_mode"),
    SELECTION("selection"),
    BACK("back"),

    //Popup sort
    POPUP_SORT_BY_NAME("sort_by_title", "popup_video_sort"),
    POPUP_SORT_BY_DATE_ADD("sort_by_date_added", "popup_video_sort"),
    POPUP_SORT_BY_DURATION("sort_by_duration", "popup_video_sort"),
    POPUP_SORT_BY_SIZE("sort_by_size", "popup_video_sort"),
    POPUP_SORT_BY_MOST_PLAYED("sort_by_most_played", "popup_video_sort"),
    POPUP_SORT_BY_ASCENDING("order_by_ascending", "popup_video_sort"),
    POPUP_SORT_BY_DESCENDING("order_by_descending", "popup_video_sort"),
    POPUP_SORT_BY_CONFIRM("confirm", "popup_video_sort"),
    POPUP_SORT_BY_CANCEL("cancel", "popup_video_sort"),
}
