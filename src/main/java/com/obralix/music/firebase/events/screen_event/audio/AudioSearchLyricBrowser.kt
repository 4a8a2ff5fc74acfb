/*
 * Lyric browser screen events under "search_lyric_browser". Back and home are plain buttons, while
 * the three popup entries report the "how_to_import_lyric" dialog's OK tap and the checkbox state
 * as separate button names.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioSearchLyricBrowser(override val buttonName: String, override val popupName: String = "", override val screenName: String = "search_lyric_browser") : ScreenEventInfo {
    SEARCH_LYRICS_BACK("back"),
    SEARCH_LYRICS_HOME("home"),
    POPUP_LYRICS_IMPORT_LYRICS_NEVER_AGAIN_CHECKED("never_show_again_checked", "how_to_import_lyric"),
    POPUP_LYRICS_IMPORT_LYRICS_NEVER_AGAIN_UNCHECKED("never_show_again_unchecked", "how_to_import_lyric"),
    POPUP_LYRICS_IMPORT_LYRICS_OK("ok", "how_to_import_lyric");
}
