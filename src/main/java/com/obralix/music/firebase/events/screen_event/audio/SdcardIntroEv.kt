/*
 * Holds the two sd_card_intro buttons as ScreenEventInfo constants, with an empty popupName and
 * the default screen name.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class SdcardIntroEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "sd_card_intro") : ScreenEventInfo {

    NEXT("next"),
    OK("ok"),
}
