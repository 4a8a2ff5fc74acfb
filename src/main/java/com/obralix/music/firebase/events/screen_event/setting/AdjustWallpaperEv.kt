/*
 * Enumerates the actions on the adjust_wallpaper screen, with each constant supplying its own
 * button name and all of them sharing one screen name.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AdjustWallpaperEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "adjust_wallpaper"
) : ScreenEventInfo {
    BACK("back"),
    SAVE("save"),
    CHANGE_PICTURE("change_picture"),
    CHANGE_ALPHA("change_alpha"),
    CHANGE_BLUR("change_blur"),
}
