/*
 * Enumerates the drive_mode screen's playback controls, such as favourite, queue, shuffle,
 * transport, repeat and seek, as ScreenEventInfo values with one shared screen name.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class DriveModeEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "drive_mode"
) : ScreenEventInfo {
    BACK("back"),
    FAVOURITE("favourite"),
    OPEN_QUEUE("open_queue"),
    SHUFFLE("shuffle"),
    PREVIOUS("previous"),
    PLAY_OR_PAUSE("play_or_pause"),
    NEXT("next"),
    REPEAT("repeat"),
    SEEK("seek"),
}
