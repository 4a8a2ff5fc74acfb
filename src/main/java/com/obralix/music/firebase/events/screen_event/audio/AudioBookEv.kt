/*
 * Click events of the main_audio_books screen (search, add, sort and selection), each with an
 * empty popupName.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioBookEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "main_audio_books"
) : ScreenEventInfo {
    MAIN_BOOKS_SEARCH("search"),
    MAIN_BOOKS_ADD("add"),
    MAIN_BOOKS_SORT("sort"),
    MAIN_BOOKS_SELECTION("selection"),
}
