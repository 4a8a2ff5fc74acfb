/*
 * Enumerates the controls of the scan_music screen as ScreenEventInfo constants, each carrying a
 * button name, a popup name and a screen name. Every constant keeps the default screenName, so
 * only buttonName and popupName vary between entries, and entries without a popupName argument
 * take the empty default.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class ScanMusicEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "scan_music"
) : ScreenEventInfo {

    BACK(buttonName = "back"),

    /**
     * The button string here equals the screen's own screenName, scan_music, but the two stay
     * separate fields.
     */
    SCAN(buttonName = "scan_music"),
    DONE(buttonName = "done"),

    SELECT_FOLDER(buttonName = "select_folder"),


    /**
     * Each duration choice is its own constant, so the button string alone records which option
     * was picked.
     */
    IGNORE_DURATION_TURN_OFF(buttonName = "rb_ignore_duration_turn_off"),
    IGNORE_DURATION_5S(buttonName = "rb_ignore_duration_5s"),
    IGNORE_DURATION_3S(buttonName = "rb_ignore_duration_3s"),
    IGNORE_DURATION_10S(buttonName = "rb_ignore_duration_10s"),
    IGNORE_DURATION_15S(buttonName = "rb_ignore_duration_15s"),
    IGNORE_DURATION_OTHER_OPTION(buttonName = "ignore_duration_other_option"),


    IGNORE_SIZE_TURN_OFF(buttonName = "rb_ignore_size_turn_off"),
    IGNORE_SIZE_30KB(buttonName = "rb_ignore_size_30kb"),
    IGNORE_SIZE_50KB(buttonName = "rb_ignore_size_50kb"),
    IGNORE_SIZE_100KB(buttonName = "rb_ignore_size_100kb"),
    IGNORE_SIZE_150KB(buttonName = "rb_ignore_size_150kb"),
    IGNORE_SIZE_OTHER_OPTION(buttonName = "ignore_size_other_option"),


    /**
     * Same button string as SettingEv.BLACKLIST; the screenName, scan_music against setting, is
     * what separates the two.
     */
    BLACKLIST(buttonName = "blacklist"),

    /**
     * Entries from here on set popupName. The popup_ignore_duration and popup_ignore_size groups
     * reuse strings such as rb_turn_off and rb_other, so only popupName tells
     * POPUP_IGNORE_DURATION_TURN_OFF apart from POPUP_IGNORE_SIZE_TURN_OFF.
     */
    POPUP_IGNORE_DURATION_TURN_OFF(buttonName = "rb_turn_off", popupName = "popup_ignore_duration"),
    POPUP_IGNORE_DURATION_5S(buttonName = "rb_5s", popupName = "popup_ignore_duration"),
    POPUP_IGNORE_DURATION_3S(buttonName = "rb_3s", popupName = "popup_ignore_duration"),
    POPUP_IGNORE_DURATION_15S(buttonName = "rb_15s", popupName = "popup_ignore_duration"),
    POPUP_IGNORE_DURATION_OTHER(buttonName = "rb_other", popupName = "popup_ignore_duration"),

    POPUP_IGNORE_SIZE_TURN_OFF(buttonName = "rb_turn_off", popupName = "popup_ignore_size"),
    POPUP_IGNORE_SIZE_30KB(buttonName = "rb_30kb", popupName = "popup_ignore_size"),
    POPUP_IGNORE_SIZE_50KB(buttonName = "rb_50kb", popupName = "popup_ignore_size"),
    POPUP_IGNORE_SIZE_100KB(buttonName = "rb_100kb", popupName = "popup_ignore_size"),
    POPUP_IGNORE_SIZE_150KB(buttonName = "rb_150kb", popupName = "popup_ignore_size"),

    POPUP_IGNORE_SIZE_200KB(buttonName = "rb_200kb", popupName = "popup_ignore_size"),
    POPUP_IGNORE_SIZE_OTHER(buttonName = "rb_other", popupName = "popup_ignore_size"),
    POPUP_IGNORE_SIZE_CANCEL(buttonName = "cancel", popupName = "popup_ignore_size"),
    POPUP_IGNORE_SIZE_CONFIRM(buttonName = "confirm", popupName = "popup_ignore_size")

}
