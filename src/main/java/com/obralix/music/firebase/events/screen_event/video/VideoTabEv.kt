/*
 * Lists the three tab buttons of the main_video screen; none passes popupName, so each keeps the
 * default.
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoTabEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "main_video"
) : ScreenEventInfo {
    LOCAL("tab_local"),
    FOLDER("tab_folder"),
    PLAYLIST("tab_playlist")

}
