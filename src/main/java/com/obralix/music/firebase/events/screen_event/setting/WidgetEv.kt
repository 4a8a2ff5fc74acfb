/*
 * Holds a single ScreenEventInfo constant, the back button of the widget screen, with no
 * popupName.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class WidgetEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "widget"
) : ScreenEventInfo {

    BACK(buttonName = "back");

}
