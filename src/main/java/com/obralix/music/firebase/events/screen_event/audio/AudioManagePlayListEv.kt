/*
 * Enumerates playlist management actions under screen "manage_playlist"; UNSELECT_ALL uses the
 * "uncheck_all" string, and no constant names a popup.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioManagePlayListEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "manage_playlist"
) : ScreenEventInfo {

    BACK("back"),
    SELECT_ALL("select_all"),
    UNSELECT_ALL("uncheck_all"),
    DELETE("delete"),
    BACKUP("backup");
}
