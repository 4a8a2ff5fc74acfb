/*
 * Lists the audio_mini_player controls as ScreenEventInfo constants. Each supplies only its button
 * string and keeps the default empty popupName.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class MiniPlayerEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "audio_mini_player") : ScreenEventInfo {
    OPEN_QUEUE("open_queue"),
    OPEN_PLAYER_SONG("open_player_song"),
    NEXT("next"),
    PREVIOUS("previous"),
    PLAY("play"),
    PAUSE("pause")
}
