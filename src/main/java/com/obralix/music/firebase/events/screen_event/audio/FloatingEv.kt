/*
 * Lists the floating_player controls as ScreenEventInfo constants. Each gives only a button
 * string, so popupName stays empty.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class FloatingEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "floating_player") : ScreenEventInfo {
    CLOSE("close"),
    PLAY("play"),
    PAUSE("pause"),
    OPEN_PLAYER("open_player"),
    BW10("backward_10s"),
    FW10("forward_10s"),
    BW30("backward_30s"),
    FW30("forward_30s")
}
