/*
 * Enumerates the cover-change screen actions; the first five carry only a button string, while the
 * last two also name the "privacy_policy" popup.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioChangeCoverEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "audio_change_cover"
) : ScreenEventInfo {
    BACK("back"),
    SAVE("save"),
    FROM_GALLERY("from_gallery"),
    SEARCH_ONLINE("search_online"),
    REVERT_DEFAULT_IMAGE("revert_default_image"),

    /**
     * Here the button string and the popup string are both "privacy_policy".
     */
    POPUP_PRIVACY_POLICY_BUTTON("privacy_policy", "privacy_policy"),
    POPUP_PRIVACY_POLICY_OK("ok", "privacy_policy");
}
