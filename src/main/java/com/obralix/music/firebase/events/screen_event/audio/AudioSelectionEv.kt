/*
 * Lists the taps on the audio_selection screen. Each constant passes only its button string to the
 * constructor, so popupName stays empty and screenName keeps its default; these three values are
 * what ScreenEventInfo requires.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioSelectionEv(
        override val buttonName: String,
        override val popupName: String = "",
        override val screenName: String = "audio_selection") : ScreenEventInfo {

    BACK("back"),
    SELECT_ALL("select_all"),
    /**
     * The constant sends uncheck_all, so the string differs from the constant's name.
     */
    UNSELECT_ALL("uncheck_all"),

    // Main Action
    PLAY("play"),
    ADD_TO("add_to"),
    ADD_TO_BLACKLIST("add_to_blacklist"),
    REMOVE_FROM_FAVOURITE("remove_from_favourite"),
    REMOVE_FROM("remove"),
    ADD_TO_FAVOURITE("add_to_favourite"),
    DELETE("delete"),
    MORE("more"),
    SEARCH("edit_text_search"),
    CLEAR("clear"),

    // Popup Delete
    POPUP_DELETE__CANCEL("cancel"),
    POPUP_DELETE__DELETE("delete"),
    POPUP_DELETE__DELETE_PERMANENTLY("delete_permanently"),

    // Popup More Action
    POPUP_MORE_SHARE("share"),
    POPUP_MORE_PLAY_NEXT("play_next"),
    POPUP_MORE_ADD_TO_PLAYLIST("add_to_playlist"),
    POPUP_MORE_ADD_TO_QUEUE("add_to_queue"),
    POPUP_MORE_ADD_TO_BOOK("add_to_book"),
    POPUP_MORE_ADD_TO_BLACKLIST("add_to_blacklist"),

    // Popup Add To Action
    POPUP_ADD_TO_PLAYLIST_CREATE_NEW("create_new_playlist"),

    // Popup Add New Playlist Action
    POPUP_ADD_NEW_PLAYLIST_CREATE("create"),
    POPUP_ADD_NEW_PLAYLIST_CANCEL("cancel"),
}
