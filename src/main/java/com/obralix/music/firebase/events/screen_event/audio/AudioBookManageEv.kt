/*
 * Enumerates the actions on the audio book management screen; each constant gives only a button
 * string, so popupName stays empty and screenName stays "audio_book_manage".
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioBookManageEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "audio_book_manage"
) : ScreenEventInfo {
    BACK("back"),
    SELECT_ALL("select_all"),
    CLEAR("clear"),
    /**
     * The button string here is "uncheck_all" rather than one that matches the constant name.
     */
    UNSELECT_ALL("uncheck_all"),
    PLAY("play"),
    ADD_TO("add_to"),
    ADD_TO_BLACKLIST("add_to_blacklist"),
    REMOVE_FROM_FAVOURITE("remove_from_favourite"),
    REMOVE("remove_from_book"),
    ADD_TO_FAVOURITE("add_to_favourite"),
    DELETE("delete"),
    MORE("more"),
    SEARCH("edit_text_search");
}
