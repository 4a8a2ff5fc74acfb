/*
 * Enumerates the controls of the music_pro screen, a name SettingEv.MUSIC_PRO also uses as a
 * button string, with no popup entries.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class UpgradeEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "music_pro"
) : ScreenEventInfo {

    CLOSE(buttonName = "close"),
    OK(buttonName = "ok"),
    UPGRADE(buttonName = "upgrade"),
    DOWNGRADED(buttonName = "downgraded");

}
