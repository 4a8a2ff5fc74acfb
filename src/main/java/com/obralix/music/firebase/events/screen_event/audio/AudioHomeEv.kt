/*
 * Enumerates home tab actions under screen "main_audio_home", all with an empty popupName; the
 * four *_MORE constants map to "more_..._playlist" button strings.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioHomeEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "main_audio_home"
) : ScreenEventInfo {

    MAIN_HOME_CONTINUE_PLAY("continue_play"),
    MAIN_HOME_SHUFFLE("shuffle"),
    MAIN_HOME_SCAN("scan_music"),
    MAIN_HOME_UTILITIES("utilities"),
    MAIN_HOME_FAVORITE_MORE("more_favorite_playlist"),
    MAIN_HOME_RECENTLY_PLAYED_MORE("more_recent_played_playlist"),
    MAIN_HOME_RECENTLY_ADDED_MORE("more_recent_added_playlist"),
    MAIN_HOME_MOST_PLAY_MORE("more_most_play_playlist"),
    /**
     * This constant lacks the MAIN_HOME_ prefix but shares the same screen name.
     */
    MORE_WIDGET("more_widget");
}
