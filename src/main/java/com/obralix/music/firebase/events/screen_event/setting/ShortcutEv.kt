/*
 * Enumerates the two controls of the shortcut screen, back and the all-songs item, as
 * ScreenEventInfo constants.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class ShortcutEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "shortcut"
) : ScreenEventInfo {

    BACK(buttonName = "back"),

    ALL_SONG(buttonName = "all_songitem_clicked");

}
