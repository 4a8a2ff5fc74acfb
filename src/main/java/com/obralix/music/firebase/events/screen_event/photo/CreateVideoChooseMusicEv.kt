/*
 * Marks which music source is picked on create_video_choose_music. Each constant gives just a
 * button string, so popupName stays empty.
 */
package com.obralix.music.firebase.events.screen_event.photo

import com.obralix.music.firebase.events.ScreenEventInfo

enum class CreateVideoChooseMusicEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "create_video_choose_music") : ScreenEventInfo {

    MUSIC_LIBRARY("music_library"),
    MY_MUSIC("my_music"),
}
