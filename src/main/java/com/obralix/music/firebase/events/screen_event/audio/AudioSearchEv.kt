/*
 * Search screen events under "audio_search_all". Entries with one argument are buttons on the
 * screen with an empty popupName. Entries with two arguments report a choice inside the
 * "popup_choose_search_type" dialog.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioSearchEv(override val buttonName: String, override val popupName: String = "", override val screenName: String = "audio_search_all") : ScreenEventInfo {
    SEARCH_YOUTUBE("search_youtube"),
    SEARCH_ONLINE("search_online"),

    SCAN_MUSIC("scan_music"),
    SEARCH_CHOOSE_TYPE("choose_type"),

    // Search type
    SEARCH_ALL_TYPE("all_type", "popup_choose_search_type"),
    /**
     * Every search-type entry shares one popupName and differs only by buttonName, so a new type
     * needs its own button name to be reported distinctly.
     */
    SEARCH_SONGS_TYPE("songs_type", "popup_choose_search_type"),
    SEARCH_ALBUMS_TYPE("albums_type", "popup_choose_search_type"),
    SEARCH_ARTIS_TYPE("artists_type", "popup_choose_search_type"),
    SEARCH_PLAYLISTS_TYPE("playlist_type", "popup_choose_search_type"),
    SEARCH_AUDIO_BOOKS_TYPE("audio_books_type", "popup_choose_search_type"),
    SEARCH_GENRES_TYPE("genres_type", "popup_choose_search_type"),
    SEARCH_FOLDERS_TYPE("folders_type", "popup_choose_search_type");
}
