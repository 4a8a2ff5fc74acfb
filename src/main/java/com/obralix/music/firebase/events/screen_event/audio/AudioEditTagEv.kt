/*
 * Enumerates the tag editor's four buttons; none passes a popup name, so popupName is empty and
 * screenName is "audio_edit_tag" for all of them.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioEditTagEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "audio_edit_tag"
) : ScreenEventInfo {
    BACK("back"),
    CANCEL("cancel"),
    CHANGE_COVER("change_cover"),
    CONFIRM("confirm");
}
