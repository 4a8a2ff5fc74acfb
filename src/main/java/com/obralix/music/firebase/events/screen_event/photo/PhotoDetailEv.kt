/*
 * Lists the photo_detail taps as ScreenEventInfo constants. None of them sets a popup name, MORE
 * included, so popupName is always empty.
 */
package com.obralix.music.firebase.events.screen_event.photo

import com.obralix.music.firebase.events.ScreenEventInfo

enum class PhotoDetailEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "photo_detail") : ScreenEventInfo {
    //Main
    BACK("back"),
    MORE("more"),
    SLIDESHOW("slideshow"),
    FAVOURITE("favourite"),
    UN_FAVOURITE("un_favourite"),
    EDIT("edit"),
    SHARE("share"),
    DELETE("delete"),
    /**
     * The photo tab enums also use item_clicked, so only screenName tells these events apart.
     */
    ITEM_CLICK("item_clicked"),
    CONTINUE_PLAY("continue_play"),
}
