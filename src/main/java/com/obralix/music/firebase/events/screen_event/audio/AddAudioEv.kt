/*
 * Lists the click events of the add_audio screen. The single positional argument is buttonName,
 * and screenName defaults to add_audio for every constant.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AddAudioEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "add_audio"
) : ScreenEventInfo {
    BACK("back"),
    SAVE("save"),
    SELECT_ALL("select_all"),
    UNSELECT_ALL("uncheck_all"),
    CHOOSE_FILTER_TYPE("choose_filter_type"),
    CLEAR("clear"),
    SEARCH("edit_text_search"),
    SONG_SORT("song_sort"),
    ALBUM_SORT("album_sort"),
    ARTIST_SORT("artist_sort"),
    FOLDER_SORT("folder_sort"),

    /**
     * The five filter choices share the popupName filter_song_by_category, so only buttonName
     * tells which category was picked.
     */
    POPUP_FILTER_BY_SONGS("songs", popupName = "filter_song_by_category"),
    POPUP_FILTER_BY_ALBUM("album", popupName = "filter_song_by_category"),
    POPUP_FILTER_BY_ARTIST("artist", popupName = "filter_song_by_category"),
    POPUP_FILTER_BY_MEDIA_FOLDER("media_folder", popupName = "filter_song_by_category"),
    POPUP_FILTER_BY_BROWSER_FILE("browser_file", popupName = "filter_song_by_category"),
    /**
     * The cancel and ok buttons of the exit popup differ only in buttonName.
     */
    POPUP_EXIT_CANCEL("cancel", popupName = "exit"),
    POPUP_EXIT_OK("ok", popupName = "exit"),
}
