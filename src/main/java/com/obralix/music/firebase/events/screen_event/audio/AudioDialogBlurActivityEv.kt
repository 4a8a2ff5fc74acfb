/*
 * Both constants share the popup name "popup_apply_setting_all_widgets" and the "blur_activity"
 * screen, differing only in their "ok" or "cancel" button string.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioDialogBlurActivityEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "blur_activity"
) : ScreenEventInfo {
    OK("ok", "popup_apply_setting_all_widgets"),
    CANCEL("cancel", "popup_apply_setting_all_widgets");
}
