/*
 * Gives the duplicate_songs screen's back and selection actions as ScreenEventInfo values that
 * share that screen name.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class DuplicateAudioEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "duplicate_songs"
) : ScreenEventInfo {
    BACK("back"),
    SELECTION("selection"),
}
