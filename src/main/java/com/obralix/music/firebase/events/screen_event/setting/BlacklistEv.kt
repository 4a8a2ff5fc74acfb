/*
 * Lists the blacklist screen's actions as ScreenEventInfo values, all sharing the screen name
 * blacklist.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class BlacklistEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "blacklist"
) : ScreenEventInfo {
    BACK("back"),
    ADD("add"),
    SONG_CLEAR_ALL("song_clear_all"),
    FOLDER_CLEAR_ALL("folder_clear_all"),
    /**
     * These two constants pass a second argument, so their popupName is popup_add_to_blacklist
     * rather than the default.
     */
    POPUP_ADD_TO_BLACKLIST_ADD_FOLDER("add_folder", "popup_add_to_blacklist"),
    POPUP_ADD_TO_BLACKLIST_ADD_SONG("add_song", "popup_add_to_blacklist"),
}
