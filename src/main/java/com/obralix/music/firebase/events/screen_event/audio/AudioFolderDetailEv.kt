/*
 * Enumerates actions on the audio folder detail screen: toolbar and selection buttons first, then
 * per-song popup menu items. Every constant takes only a button string, so each popupName is empty
 * and screenName is "audio_folder_detail".
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioFolderDetailEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "audio_folder_detail"
) : ScreenEventInfo {
    BACK("back"),
    SEARCH("search"),
    SHARE("share"),
    MORE("more"),
    SHUFFLE("shuffle"),
    SORT("sort"),
    SELECTION("selection"),
    SAVE_AS_PLAYLIST("save_as_playlist"),
    SAVE_AS_BOOK("save_as_book"),
    ADD_TO_BLACKLIST("add_to_blacklist"),


    /**
     * Song menu items pass no popup name, so they get the empty default like the toolbar buttons
     * above.
     */
    POPUP_ITEM_SONG_INFO("info"),
    POPUP_ITEM_SONG_SHARE("share"),
    POPUP_ITEM_SONG_PLAY_NEXT("play_next"),
    POPUP_ITEM_SONG_ADD_TO_QUEUE("add_to_queue"),
    POPUP_ITEM_SONG_GO_TO("go_to"),
    POPUP_ITEM_SONG_ADD_TO_FAVOURITE("add_to_favourite"),
    POPUP_ITEM_SONG_ADD_TO_BLACKLIST("add_to_blacklist"),
    POPUP_ITEM_SONG_EDIT_TAG("edit_tag"),
    POPUP_ITEM_SONG_CHANGE_COVER("change_cover"),
    POPUP_ITEM_SONG_EDIT_AUDIO("edit_audio"),
    POPUP_ITEM_SONG_EDIT_FILE_NAME("edit_file_name"),
    POPUP_ITEM_SONG_SET_AS_RINGTONE("set_as_ringtone"),
    POPUP_ITEM_SONG_DELETE("delete");
}
