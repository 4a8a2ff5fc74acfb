/*
 * Covers two screens in one enum: the _VIDEO entries override screenName to youtube_video, so BACK
 * and BACK_VIDEO share the button string back and differ only by screen.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class YoutubeEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "youtube_music"
) : ScreenEventInfo {

    BACK(buttonName = "back"),
    BACK_VIDEO(buttonName = "back", screenName = "youtube_video"),
    RELOAD(buttonName = "reload"),
    RELOAD_VIDEO(buttonName = "reload", screenName = "youtube_video");

}
