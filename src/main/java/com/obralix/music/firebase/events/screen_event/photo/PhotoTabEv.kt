/*
 * Holds the two tab switches on the main_photo screen. Each sends a button string that starts with
 * tab_, and popupName stays empty.
 */
package com.obralix.music.firebase.events.screen_event.photo

import com.obralix.music.firebase.events.ScreenEventInfo

enum class PhotoTabEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "main_photo") : ScreenEventInfo {

    //Photo
    LOCAL("tab_local"),
    ALBUM("tab_album"),
}
