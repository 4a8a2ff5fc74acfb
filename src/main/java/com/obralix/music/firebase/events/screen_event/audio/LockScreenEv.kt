/*
 * Names the lock_screen actions as ScreenEventInfo constants. Each sets only buttonName, so
 * popupName stays empty and screenName keeps its default.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class LockScreenEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "lock_screen") : ScreenEventInfo {
    PREVIOUS("previous"),
    NEXT("next"),
    PLAY("play"),
    PAUSE("pause"),
    SHUFFLE("shuffle"),
    REPEAT("repeat"),
    /**
     * One value covers every seek, because the enum has no field for a position.
     */
    SEEK("seek"),
    CLOSE_LOCK_SCREEN("close_lock_screen"),
    UNLOCK_AND_OPEN_APP("unlock_and_open_app")
}
