/*
 * Search, sort and view-mode clicks of the main_audio_album screen, each with an empty popupName.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioAlbumEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "main_audio_album"
) : ScreenEventInfo {
    MAIN_ALBUMS_SEARCH("search"),
    MAIN_ALBUMS_SORT("sort"),
    MAIN_ALBUMS_VIEW_MODE("view_mode"),
}
