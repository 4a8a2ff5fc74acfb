/*
 * Queue-tab events for the audio player; each constant passes only a button name, so popupName
 * stays empty under "audio_player_queue".
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioPlayerQueueEv(override val buttonName: String, override val popupName: String = "", override val screenName: String = "audio_player_queue") : ScreenEventInfo {
    PLAYER_QUEUE_SHUFFLE("shuffle"),
    PLAYER_QUEUE_REPEAT("repeat"),
    ADD("add"),
    MORE("more");
}
