/*
 * Cover-search screen events under "audio_search_cover". The first five constants pass only a
 * button name, and the last two add popup "edit_search_phrase" for that dialog's cancel and change
 * buttons.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioSearchCover(override val buttonName: String, override val popupName: String = "", override val screenName: String = "audio_search_cover") : ScreenEventInfo {
    EDIT_SEARCH_BACK("back"),
    EDIT_SEARCH_PHRASE("edit_search_phrase"),
    INTERNET_RESULT("internet_result"),
    SEARCH_WEB("search_web"),
    RETRY_SEARCH("retry_search"),
    POPUP_EDIT_SEARCH_PHRASE_CANCEL("cancel", "edit_search_phrase"),
    POPUP_EDIT_SEARCH_PHRASE_CHANGE("change", "edit_search_phrase");
}
