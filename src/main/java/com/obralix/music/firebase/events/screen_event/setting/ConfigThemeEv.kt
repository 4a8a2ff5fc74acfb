/*
 * Names the actions on the config_theme screen, where every constant sets only its button name and
 * keeps the default popup and screen names.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class ConfigThemeEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "config_theme"
) : ScreenEventInfo {
    BACK("back"),
    ITEM_COLOR("item_color"),
    ADD_BACKGROUND("add_background"),
    EDIT_BACKGROUND("edit_background"),
    TAB_IMAGE("tab_image"),
    TAB_COLOR("tab_color"),
    TAB_GRADIENT("tab_gradient"),
    RESET_CONFIG("reset_config"),
    SAVE("save"),
    /**
     * The button names of these three wallpaper item constants end in _clicked, so they differ
     * from the constant names.
     */
    ITEM_WALLPAPER_IMAGE_CLICK("item_wallpaper_image_clicked"),
    ITEM_WALLPAPER_COLOR_CLICK("item_wallpaper_color_clicked"),
    ITEM_WALLPAPER_GRADIENTS_CLICK("item_wallpaper_gradients_clicked"),
}
