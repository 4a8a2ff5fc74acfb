/*
 * Enumerates the controls of the setting screen and its popups as ScreenEventInfo constants that
 * share the default screenName, setting. Plain entries name a row or a switch, while POPUP_
 * entries also set popupName. Within a popup, the buttonName may repeat strings such as confirm or
 * cancel that other popups also use, so a control is identified only by the whole triple.
 * Declaration order fixes each constant's ordinal and its place in values().
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class SettingEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "setting"
) : ScreenEventInfo {

    /**
     * Rows that open another screen or dialog. Several button strings, such as scan_music,
     * music_pro, youtube_music and youtube_video, match the screenName of other enums in this
     * package, though no field links them.
     */
    MUSIC_PRO(buttonName = "music_pro"),
    YOUTUBE_VIDEO(buttonName = "youtube_video"),
    YOUTUBE_MUSIC(buttonName = "youtube_music"),
    THEME_APP(buttonName = "app_theme"),
    EQUALIZER(buttonName = "equalizer"),
    TIMER(buttonName = "timer"),
    LANGUAGE(buttonName = "language"),
    BLACKLIST(buttonName = "blacklist"),
    MANAGE_TRASH(buttonName = "manage_trash"),
    SHARE(buttonName = "share"),
    DRIVE_MODE(buttonName = "drive_mode"),
    WIDGET(buttonName = "widget"),
    SHORT_CUT(buttonName = "short_cut"),
    SCAN_MUSIC(buttonName = "scan_music"),
    FIND_DUPLICATE(buttonName = "find_duplicate"),
    AUDIO_LEVEL(buttonName = "audio_level"),
    /**
     * HIDE_SHORT_SONG stands apart from HIDE_SHORT_SONG_ON and HIDE_SHORT_SONG_OFF below, with its
     * own button string that has no state suffix.
     */
    HIDE_SHORT_SONG(buttonName = "hide_short_song"),
    AVOID_ABNORMALLY(buttonName = "avoid_abnormally"),
    RECENT_ADD_PLAYLIST(buttonName = "recent_add_playlist"),
    MANAGE_PERMISSION_XIAOMI(buttonName = "manage_permission_xiaomi"),
    PRIVACY_POLICY(buttonName = "privacy_policy"),
    TERMS_OF_SERVICE(buttonName = "terms_of_service"),
    REPORT_PROBLEM(buttonName = "report_problem"),
    FAQ(buttonName = "faq"),
    RATE(buttonName = "rate"),
    MORE_APP(buttonName = "more_app"),

    /**
     * Switches come as _on and _off pairs, one constant per new state, so the button string itself
     * records whether the switch was turned on or off; adding a switch in this pattern takes both
     * constants.
     */
    HIDE_DIVIDING_LINE_ON(buttonName = "hide_dividing_line_on"),
    HIDE_DIVIDING_LINE_OFF(buttonName = "hide_dividing_line_off"),
    OPEN_PLAYER_WHEN_PLAY_ON(buttonName = "open_player_when_play_on"),
    OPEN_PLAYER_WHEN_PLAY_OFF(buttonName = "open_player_when_play_off"),
    REMEMBER_LAST_CLOSED_TAB_ON(buttonName = "remember_last_closed_tab_on"),
    REMEMBER_LAST_CLOSED_TAB_OFF(buttonName = "remember_last_closed_tab_off"),
    AUTO_VIDEO_MINI_PLAYER_ON(buttonName = "auto_video_mini_player_on"),
    AUTO_VIDEO_MINI_PLAYER_OFF(buttonName = "auto_video_mini_player_off"),
    HIDE_SHORT_SONG_ON(buttonName = "hide_short_song_on"),
    HIDE_SHORT_SONG_OFF(buttonName = "hide_short_song_off"),
    SOUND_FADES_AS_SONG_END_ON(buttonName = "sound_fades_as_song_end_on"),
    SOUND_FADES_AS_SONG_END_OFF(buttonName = "sound_fades_as_song_end_off"),
    SHAKE_DEVICE_CHANGE_SONG_ON(buttonName = "shake_device_change_song_on"),
    SHAKE_DEVICE_CHANGE_SONG_OFF(buttonName = "shake_device_change_song_off"),
    GAPLESS_PLAYBACK_ON(buttonName = "gapless_playback_on"),
    GAPLESS_PLAYBACK_OFF(buttonName = "gapless_playback_off"),
    /**
     * SORT_OR_HIDE_TABS sits among the switches but has no on/off pair; the choices made after it
     * are recorded by the popup_sort_hide_tabs entries.
     */
    SORT_OR_HIDE_TABS(buttonName = "sort_or_hide_tabs"),
    AUTO_PLAY_VIA_BLUETOOTH_ON(buttonName = "auto_play_via_bluetooth_on"),
    AUTO_PLAY_VIA_BLUETOOTH_OFF(buttonName = "auto_play_via_bluetooth_off"),
    PAUSE_MUSIC_DETACH_HEADPHONE_ON(buttonName = "pause_music_detach_headphone_on"),
    PAUSE_MUSIC_DETACH_HEADPHONE_OFF(buttonName = "pause_music_detach_headphone_off"),
    OWN_LOCKSCREEN_ON(buttonName = "own_lockscreen_on"),
    OWN_LOCKSCREEN_OFF(buttonName = "own_lockscreen_off"),
    CLEAR_NOTIFICATION_ON(buttonName = "clear_notification_on"),
    CLEAR_NOTIFICATION_OFF(buttonName = "clear_notification_off"),
    NEW_MEDIA_NOTIFICATION_ON(buttonName = "new_media_notification_on"),
    NEW_MEDIA_NOTIFICATION_OFF(buttonName = "new_media_notification_off"),
    RECOMMEND_NOTIFICATION_ON(buttonName = "recommend_notification_on"),
    RECOMMEND_NOTIFICATION_OFF(buttonName = "recommend_notification_off"),

    /**
     * Audio focus levels run from level_0 to level_4, but LEVEL_0 is declared last, so the ordinal
     * order is 1, 2, 3, 4, 0 rather than numeric order.
     */
    POPUP_AUDIO_FOCUS_LEVEL_1(buttonName = "level_1", popupName = "audio_focus"),
    POPUP_AUDIO_FOCUS_LEVEL_2(buttonName = "level_2", popupName = "audio_focus"),
    POPUP_AUDIO_FOCUS_LEVEL_3(buttonName = "level_3", popupName = "audio_focus"),
    POPUP_AUDIO_FOCUS_LEVEL_4(buttonName = "level_4", popupName = "audio_focus"),
    POPUP_AUDIO_FOCUS_LEVEL_0(buttonName = "level_0", popupName = "audio_focus"),

    /**
     * The resume-after-call checkbox shares the audio_focus popup with the level choices and, like
     * the switches, has one constant per state.
     */
    POPUP_RESUME_AUDIO_FOCUS_AFTER_CALL_END_CHECK(
        buttonName = "resume_after_call_end_check",
        popupName = "audio_focus"
    ),
    POPUP_RESUME_AUDIO_FOCUS_AFTER_CALL_END_UNCHECK(
        buttonName = "resume_after_call_end_uncheck",
        popupName = "audio_focus"
    ),
    /**
     * These cancel and confirm entries repeat the button strings of other popups; popupName
     * audio_focus is what separates POPUP_AUDIO_FOCUS_CANCEL from, for example,
     * POPUP_HIDE_DURATION_CANCEL.
     */
    POPUP_AUDIO_FOCUS_CANCEL(buttonName = "cancel", popupName = "audio_focus"),
    POPUP_AUDIO_FOCUS_CONFIRM(buttonName = "confirm", popupName = "audio_focus"),

    /**
     * Time ranges offered by the recent_added_playlist_track popup, from today through forever,
     * plus a custom choice, with confirm and cancel listed after them.
     */
    POPUP_RECENT_ADDED_PLAYLIST_TODAY(buttonName = "today", popupName = "recent_added_playlist_track"),
    POPUP_RECENT_ADDED_PLAYLIST_THIS_WEEK(buttonName = "this_week", popupName = "recent_added_playlist_track"),
    POPUP_RECENT_ADDED_PLAYLIST_THIS_MONTH(buttonName = "this_month", popupName = "recent_added_playlist_track"),
    POPUP_RECENT_ADDED_PLAYLIST_PAST_3M(buttonName = "past_3_month", popupName = "recent_added_playlist_track"),
    POPUP_RECENT_ADDED_PLAYLIST_PAST_6M(buttonName = "past_6_month", popupName = "recent_added_playlist_track"),
    POPUP_RECENT_ADDED_PLAYLIST_THIS_YEAR(buttonName = "this_year", popupName = "recent_added_playlist_track"),
    POPUP_RECENT_ADDED_PLAYLIST_FOREVER(buttonName = "forever", popupName = "recent_added_playlist_track"),
    POPUP_RECENT_ADDED_PLAYLIST_CUSTOM(buttonName = "custom", popupName = "recent_added_playlist_track"),
    POPUP_RECENT_ADDED_PLAYLIST_CONFIRM(buttonName = "confirm", popupName = "recent_added_playlist_track"),
    POPUP_RECENT_ADDED_PLAYLIST_CANCEL(buttonName = "cancel", popupName = "recent_added_playlist_track"),

    /**
     * These use the same rb_ button strings as the ignore-duration popup in ScanMusicEv; popupName
     * popup_hide_duration and screenName setting keep them distinct.
     */
    POPUP_HIDE_DURATION_TURN_OFF(buttonName = "rb_turn_off", popupName = "popup_hide_duration"),
    POPUP_HIDE_DURATION_5S(buttonName = "rb_5s", popupName = "popup_hide_duration"),
    POPUP_HIDE_DURATION_3S(buttonName = "rb_3s", popupName = "popup_hide_duration"),
    POPUP_HIDE_DURATION_15S(buttonName = "rb_15s", popupName = "popup_hide_duration"),
    POPUP_HIDE_DURATION_OTHER(buttonName = "rb_other", popupName = "popup_hide_duration"),
    POPUP_HIDE_DURATION_CONFIRM(buttonName = "confirm", popupName = "popup_hide_duration"),
    POPUP_HIDE_DURATION_CANCEL(buttonName = "cancel", popupName = "popup_hide_duration"),

    POPUP_SORT_OR_HIDE_TABS_CONFIRM(buttonName = "confirm", popupName = "popup_sort_hide_tabs"),
    POPUP_SORT_OR_HIDE_TABS_CANCEL(buttonName = "cancel", popupName = "popup_sort_hide_tabs"),
    POPUP_SORT_OR_HIDE_TABS_RESET(buttonName = "reset", popupName = "popup_sort_hide_tabs"),
    /**
     * In popup_sort_hide_tabs, item_checked and item_unchecked are also the button strings of
     * SelectFolderScanEv items, and screenName and popupName tell them apart.
     */
    POPUP_SORT_OR_HIDE_TABS_CHECK(buttonName = "item_checked", popupName = "popup_sort_hide_tabs"),
    POPUP_SORT_OR_HIDE_TABS_UNCHECK(buttonName = "item_unchecked", popupName = "popup_sort_hide_tabs"),
    POPUP_SORT_OR_HIDE_TABS_DRAG(buttonName = "drag_item", popupName = "popup_sort_hide_tabs"),

    /**
     * The language popup uses ok instead of confirm, so its accept button carries a different
     * string from the other popups here.
     */
    POPUP_CHANGE_LANGUAGE_CANCEL(buttonName = "cancel", popupName = "change_language"),
    POPUP_CHANGE_LANGUAGE_OK(buttonName = "ok", popupName = "change_language"),
    POPUP_CHANGE_LANGUAGE_ITEM_CLICK(buttonName = "item_clicked", popupName = "change_language")
}
