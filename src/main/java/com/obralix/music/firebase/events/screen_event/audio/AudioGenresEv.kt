/*
 * Enumerates the three toolbar actions of the main genres tab, each with an empty popupName and
 * the screen name "main_audio_genres".
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioGenresEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "main_audio_genres"
) : ScreenEventInfo {

    MAIN_GENRES_SEARCH("search"),

    MAIN_GENRES_SORT("sort"),

    MAIN_GENRES_VIEW_MODE("view_mode");
}
