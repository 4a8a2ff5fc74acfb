/*
 * Lists the taps on main_photo_tab_folder. Each constant passes only a button string, so popupName
 * stays empty.
 */
package com.obralix.music.firebase.events.screen_event.photo

import com.obralix.music.firebase.events.ScreenEventInfo

enum class PhotoTabAlbumEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "main_photo_tab_folder") : ScreenEventInfo {

    //Main
    ITEM_CLICK("item_clicked"),
    /**
     * This entry sends item_more, unlike the bare more used on the local photo tab.
     */
    ITEM_MORE("item_more"),
    SORT("sort"),
    SEARCH("search"),
    CLOSE_SEARCH("close_search"),
}
