/*
 * Lists button events on the audio player screen; every constant sets only buttonName, so
 * popupName defaults to empty and screenName to "audio_player".
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioPlayerEv(override val buttonName: String, override val popupName: String = "", override val screenName: String = "audio_player") : ScreenEventInfo {
    PLAYER_QUEUE_TAB("tab_queue"),
    PLAYER_SONG_TAB("tab_song"),
    PLAYER_LYRIC_TAB("tab_lyric"),
    PLAYER_BACK("back");
}
