/*
 * Search, sort and view-mode clicks of the main_audio_artist screen, each with an empty popupName.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioArtistEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "main_audio_artist"
) : ScreenEventInfo {
    MAIN_ARTISTS_SEARCH("search"),
    MAIN_ARTISTS_SORT("sort"),
    MAIN_ARTISTS_VIEW_MODE("view_mode"),
}
