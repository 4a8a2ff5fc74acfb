/*
 * Lists the main_photo_tab_local taps. The plain actions leave popupName empty, while every sort
 * popup entry passes popup_photo_sort.
 */
package com.obralix.music.firebase.events.screen_event.photo

import com.obralix.music.firebase.events.ScreenEventInfo

enum class PhotoLocalEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "main_photo_tab_local") : ScreenEventInfo {

    //Main
    ITEM_CLICK("item_clicked"),
    MORE("more"),
    SORT("sort"),
    SEARCH("search"),
    CLOSE_SEARCH("close_search"),

    ///Popup Sort
    POPUP_SORT_BY_NAME("sort_by_title", "popup_photo_sort"),
    POPUP_SORT_BY_DATE_ADD("sort_by_date_added", "popup_photo_sort"),
    POPUP_SORT_BY_SIZE("sort_by_size", "popup_photo_sort"),

    /**
     * The order choices share the sort popup name, so only buttonName separates them from the
     * field choices.
     */
    POPUP_SORT_BY_ASCENDING("order_by_ascending", "popup_photo_sort"),
    POPUP_SORT_BY_DESCENDING("order_by_descending", "popup_photo_sort"),
}
