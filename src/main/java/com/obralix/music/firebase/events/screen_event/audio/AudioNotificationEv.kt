/*
 * Enumerates notification-control taps as screen events; each constant passes only a button name,
 * so popupName stays empty and screenName defaults to "notification".
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioNotificationEv(override val buttonName: String, override val popupName: String = "", override val screenName: String = "notification") : ScreenEventInfo {
    PAUSE("pause"),
    PLAY("play"),
    ADD_TO_FAVOURITE("add_to_favourite"),
    REMOVE_FROM_FAVOURITE("remove_from_favourite"),
    NEXT("next"),
    PREVIOUS("previous"),
    CLOSE("close");
}
