/*
 * Enumerates the controls of the select_folder_scan screen as ScreenEventInfo constants, all with
 * the default screenName and none with a popupName argument.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class SelectFolderScanEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "select_folder_scan"
) : ScreenEventInfo {

    BACK(buttonName = "back"),

    OPEN_SDCARD(buttonName = "open_sdcard"),
    OPEN_INTERNAL(buttonName = "open_internal"),
    /**
     * Checkbox changes come in checked and unchecked pairs, one constant per resulting state, for
     * the sdcard, internal storage, media folder and single list items.
     */
    SDCARD_CHECKED(buttonName = "sdcard_checked"),
    SDCARD_UN_CHECKED(buttonName = "sdcard_unchecked"),

    INTERNAL_STORAGE_CHECKED(buttonName = "internal_storage_checked"),
    INTERNAL_STORAGE_UN_CHECKED(buttonName = "internal_storage_unchecked"),

    MEDIA_FOLDER_CHECKED(buttonName = "media_folder_checked"),
    MEDIA_FOLDER_UNCHECKED(buttonName = "media_folder_unchecked"),

    CONFIRM(buttonName = "confirm"),

    ITEM_CHECKED(buttonName = "item_checked"),
    ITEM_UNCHECKED(buttonName = "item_unchecked")

}
