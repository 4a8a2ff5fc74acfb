/*
 * Lists the mini player's six controls, each with only a button name, so every entry has an empty
 * popupName and the screenName "video_mini_player".
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoMiniPlayerEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "video_mini_player",
) : ScreenEventInfo {
    OPEN_QUEUE("open_queue"),
    OPEN_PLAYER_VIDEO("open_player_video"),
    NEXT("next"),
    PREVIOUS("previous"),
    PLAY("play"),
    PAUSE("pause"),
}
