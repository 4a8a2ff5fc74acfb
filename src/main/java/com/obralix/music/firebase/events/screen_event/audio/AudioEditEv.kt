/*
 * Enumerates audio editor actions: main-screen buttons leave popupName empty, while the guide,
 * save and error popup buttons pass their popup name as the second argument. Several button
 * strings repeat, such as "cancel", "ok", "save" and "clear", so the popup name is what separates
 * a main-screen action from a popup one.
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioEditEv constructor(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "audio_edit"
) : ScreenEventInfo {
    BACK("back"),

    CANCEL("cancel"),

    OK("ok"),

    ZOOM_OUT("zoom_out"),

    ZOOM_IN("zoom_in"),

    TRIM("trim"),

    REMOVE_MIDDLE("remove_middle"),

    ADD_COPY("add_copy"),

    START_TIME_AHEAD("start_time_ahead"),

    START_TIME_BACK("start_time_back"),

    /**
     * Rewind constants use "backward_" strings with the seconds in the suffix, so REWIND_10 gives
     * "backward_10s".
     */
    REWIND_5("backward_5s"),

    REWIND_10("backward_10s"),

    FORWARD_5("forward_5s"),

    FORWARD_10("forward_10s"),

    END_TIME_AHEAD("end_time_ahead"),

    END_TIME_BACK("end_time_back"),

    PLAY_OR_PAUSE("play_or_pause"),

    PLAY_OR_PAUSE_PREVIEW("play_or_pause_preview"),

    SAVE("save"),

    SEEK("seek"),

    GUIDE("guide"),

    POPUP_GUIDE_CLOSE("close", "popup_guide"),

    /**
     * The checked and unchecked states of the guide's do-not-reshow checkbox are separate
     * constants with "cb_" strings.
     */
    POPUP_GUIDE_CHECK_NOT_RESHOW("cb_check_not_reshow", "popup_guide"),

    POPUP_GUIDE_UNCHECK_NOT_RESHOW("cb_uncheck_not_reshow", "popup_guide"),

    POPUP_SAVE_TYPE_MUSIC("type_music", "popup_save"),

    POPUP_SAVE_CHOOSE_TYPE("choose_type", "popup_save"),

    POPUP_SAVE_TYPE_ALARM("type_alarm", "popup_save"),

    POPUP_SAVE_TYPE_NOTIFICATION("type_notification", "popup_save"),

    POPUP_SAVE_TYPE_RINGTONE("type_ringtone", "popup_save"),

    POPUP_SAVE_CANCEL("cancel", "popup_save"),

    POPUP_SAVE_SAVE("save", "popup_save"),

    POPUP_SAVE_CLEAR("clear", "popup_save"),

    POPUP_ERROR_OK("ok", "popup_error_loading_file");
}
