/*
 * Enumerates main folder tab actions: three toolbar buttons with an empty popupName, then three
 * items of the "popup_more" menu, all under screen "main_audio_folder".
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioFolderEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "main_audio_folder"
) : ScreenEventInfo {

    MAIN_FOLDERS_SEARCH("search"),
    MAIN_FOLDERS_SORT("sort"),
    MAIN_FOLDERS_MORE("more"),

    POPUP_ITEM_FOLDER_BLACKLIST("blacklist", "popup_more"),
    POPUP_ITEM_FOLDER_DIRECTORY("directory", "popup_more"),
    POPUP_ITEM_FOLDER_SCAN("scan_music", "popup_more");
}
