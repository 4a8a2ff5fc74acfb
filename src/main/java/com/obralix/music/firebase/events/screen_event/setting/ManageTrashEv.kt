/*
 * Covers the manage_trash screen's back action and its switches between the video and audio tabs.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class ManageTrashEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "manage_trash"
) : ScreenEventInfo {
    BACK("back"),
    TAB_VIDEO("tab_video"),
    TAB_AUDIO("tab_audio"),
}
