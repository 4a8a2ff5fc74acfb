/*
 * Names the two main-screen tab clicks as ScreenEventInfo values, with popupName left empty.
 */
package com.obralix.music.firebase.events

enum class ClickMusicEv(
    override val screenName: String,
    override val buttonName: String,
    override val popupName: String = ""
) : ScreenEventInfo {
    MAIN_SONG("main", "tab_song"),
    MAIN_ALBUM("main", "tab_album");
}
