/*
 * Covers taps on the main screen. The four tab constants leave popupName empty, while the exit
 * pair passes popup_exit as the second argument.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class MainClickEvent(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "main") : ScreenEventInfo {

    MAIN_TAB_AUDIO("tab_audio"),
    MAIN_TAB_VIDEO("tab_video"),
    MAIN_TAB_PHOTO("tab_photo"),
    MAIN_TAB_MORE("tab_more"),

    // Popup Exit
    POPUP_EXIT_YES("yes", "popup_exit"),
    POPUP_EXIT_NO("no", "popup_exit"),
}
