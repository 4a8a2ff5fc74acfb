/*
 * Names the actions on the manage_trash_video screen, whose button names match
 * ManageTrashAudioEv's, so only screenName tells the two apart.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class ManageTrashVideoEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "manage_trash_video"
) : ScreenEventInfo {
    SEARCH("search"),
    SORT("sort"),
    CHECK_ALL("check_all"),
    UNCHECK_ALL("uncheck_all"),
    RESTORE("restore"),
    DELETE("delete"),
}
