/*
 * Theme-picker events for the audio player; each constant, including the five numbered themes,
 * passes only a button name under "audio_player_theme".
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioPlayerThemeEv(override val buttonName: String, override val popupName: String = "", override val screenName: String = "audio_player_theme") : ScreenEventInfo {
    BACK("back"),
    SAVE("save"),
    THEME_1("theme_1"),
    THEME_2("theme_2"),
    THEME_3("theme_3"),
    THEME_4("theme_4"),
    THEME_5("theme_5");
}
