/*
 * Names the item row taps on the folder tab of the main video screen and the options of the folder
 * item popup, each as a button, popup and screen name.
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoFolderEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "main_video_tab_folder",
) : ScreenEventInfo {
    ITEM_CLICK("item_clicked"),
    ITEM_MORE("item_more"),

    //Popup Item More
    POPUP_ITEM_MORE_PLAY("play", "popup_folder_item_more"),
    /**
     * Popup entries pass the popup name second and keep the default screenName.
     */
    POPUP_ITEM_MORE_ADD_TO_PLAYLIST("add_to_playlist", "popup_folder_item_more"),
    POPUP_ITEM_MORE_ADD_TO_FAVOURITE("add_to_favourite", "popup_folder_item_more"),
    POPUP_ITEM_MORE_DELETE("delete", "popup_folder_item_more"),
    POPUP_ITEM_MORE_PLAY_AS_AUDIO("play_as_audio", "popup_folder_item_more"),
    POPUP_ITEM_MORE_INFO("info", "popup_folder_item_more"),
    POPUP_ITEM_MORE_SHARE("share", "popup_folder_item_more"),
}
