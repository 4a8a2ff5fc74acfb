/*
 * Holds the single back action for the browse_folder screen as a ScreenEventInfo value.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class BrowserFolderEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "browse_folder"
) : ScreenEventInfo {
    BACK("back"),
}
