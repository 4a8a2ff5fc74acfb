/*
 * Names each button and popup-menu choice on the video playing queue screen as a ScreenEventInfo
 * constant, with screenName defaulting to video_playing_queue.
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoQueueEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "video_playing_queue"
) : ScreenEventInfo {
    MORE("more"),
    CLOSE("close"),

    /**
     * The three popup entries set popupName to popup_more, while MORE and CLOSE keep the default
     * popupName.
     */
    POPUP_MORE_SAVE_AS_PLAYLIST("save_as_playlist", "popup_more"),
    POPUP_MORE_ADD_MORE_TO_QUEUE("add_more_to_queue", "popup_more"),
    POPUP_MORE_CLEAR_QUEUE("clear_queue", "popup_more");

}
