/*
 * Click events of the audio_album_detail screen: toolbar actions first, then the song-menu items.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioAlbumDetailEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "audio_album_detail"
) : ScreenEventInfo {
    /**
     * These toolbar constants pass only buttonName, so both popupName and screenName keep their
     * defaults.
     */
    BACK("back"),
    SEARCH("search"),
    SHARE("share"),
    SHUFFLE("shuffle"),
    SORT("sort"),
    SELECTION("selection"),

    /**
     * These song-menu items leave popupName empty, so SHARE and POPUP_ITEM_SONG_SHARE produce the
     * same three values; only the enum constant tells them apart.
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
    POPUP_ITEM_SONG_DELETE("delete"),
}
