/*
 * Lists the faq screen's actions, where EXPAND_GROUP and COLLAPSE_GROUP report the shorter button
 * names expand and collapse.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class FAQEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "faq"
) : ScreenEventInfo {
    BACK("back"),
    SEARCH("search"),
    EXPAND_GROUP("expand"),
    COLLAPSE_GROUP("collapse"),
}
