/*
 * Defines one constant per top-level audio section, each recording that section's button string
 * under screen "audio_main" with an empty popupName.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioMainEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "audio_main"
) : ScreenEventInfo {
    HOME("home"),
    SONG("song"),
    ALBUM("album"),
    ARTIST("artist"),
    PLAYLIST("playlist"),
    BOOKS("books"),
    FOLDER("folder"),
    GENRES("genres");
}
