/*
 * Lists the button and popup choices of the video_search_all screen as ScreenEventInfo constants,
 * each supplying buttonName, popupName and the shared default screenName.
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoSearchEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "video_search_all"
) : ScreenEventInfo {
    SEARCH_YOUTUBE("search_youtube"),
    SEARCH_ONLINE("search_online"),
    SEARCH_CHOOSE_TYPE("choose_type"),

    /**
     * These four carry popupName popup_choose_search_type, which marks them as choices from the
     * type popup rather than buttons on the screen itself.
     */
    SEARCH_ALL_TYPE("all_type", "popup_choose_search_type"),
    SEARCH_VIDEO("video", "popup_choose_search_type"),
    SEARCH_PLAYLISTS_TYPE("playlist_type", "popup_choose_search_type"),
    SEARCH_FOLDERS_TYPE("folders_type", "popup_choose_search_type");


}
