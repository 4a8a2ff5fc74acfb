/*
 * Builds a ScreenEventInfo at run time from any three strings, with popupName empty by default.
 */
package com.obralix.music.firebase.events

data class GeneralClickEvent(
    override val screenName: String, override val buttonName: String, override val popupName: String = ""
) : ScreenEventInfo
