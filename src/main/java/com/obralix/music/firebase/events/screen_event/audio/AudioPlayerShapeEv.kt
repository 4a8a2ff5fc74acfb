/*
 * Shape-picker events for the audio player; each constant passes only a button name, so popupName
 * stays empty under "audio_player_shape".
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioPlayerShapeEv(override val buttonName: String, override val popupName: String = "", override val screenName: String = "audio_player_shape") : ScreenEventInfo {
    BACK("back"),
    SAVE("save"),
    SQUARE("square"),
    ROUND("round"),
    ROTATE_ROUND("rotate_round");
}
