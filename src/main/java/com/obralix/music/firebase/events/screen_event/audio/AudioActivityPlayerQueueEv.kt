/*
 * Click events of the player queue screen; each passes only buttonName, so popupName stays empty.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioActivityPlayerQueueEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "audio_activity_player_queue"
) : ScreenEventInfo {

    PLAYER_QUEUE_SHUFFLE("shuffle"),
    PLAYER_QUEUE_REPEAT("repeat"),
    ADD("add"),
    MORE("more"),
}
