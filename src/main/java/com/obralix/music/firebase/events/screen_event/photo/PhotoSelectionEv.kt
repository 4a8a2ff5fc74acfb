/*
 * Lists the photo_selection taps as ScreenEventInfo constants with an empty popupName. Checking
 * and unchecking an item are separate constants, but select all and unselect all share one toggle
 * value.
 */
package com.obralix.music.firebase.events.screen_event.photo

import com.obralix.music.firebase.events.ScreenEventInfo

enum class PhotoSelectionEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "photo_selection") : ScreenEventInfo {
    BACK("back"),
    SAVE("save"),
    SLIDE_SHOW("slide_show"),
    ADD_TO("add_to"),
    FAVOURITE("favourite"),
    UN_FAVOURITE("un_favourite"),
    DELETE("delete"),
    SHARE("share"),
    TOGGLE_SELECT_ALL("select_or_unselect_all"),
    REMOVE("remove"),
    CREATE_VIDEO("create_video"),
    ITEM_CHECKED("item_checked"),
    ITEM_UNCHECKED("item_unchecked")
}
