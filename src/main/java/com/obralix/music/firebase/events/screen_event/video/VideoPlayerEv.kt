/*
 * Gives each control of the full video player, and of its add to playlist, new playlist, more,
 * info, subtitle and delete popups, a button, popup and screen name through ScreenEventInfo. Every
 * entry keeps the default screenName "video_player".
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoPlayerEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "video_player",
) : ScreenEventInfo {
    LOCK("lock"),
    UNLOCK("unlock"),
    ROTATE("rotate"),
    SUBTITLE("subtitle"),
    REPEAT_MODE("repeat"),
    FAVOURITE("favourite"),
    /**
     * QUEUE emits "open_queue", the same button name as VideoMiniPlayerEv.OPEN_QUEUE, so only
     * screenName separates the two.
     */
    QUEUE("open_queue"),
    PLAY_OR_PAUSE("play_or_pause"),
    PREVIOUS("previous"),
    BACKWARD_10S("backward_10s"),
    FORWARD_10S("forward_10s"),
    NEXT("next"),
    BACK("back"),
    MORE("more"),
    SCALE("scale"),
    MORE_CONTROLS("more_control"),
    SEEK("seek"),

    //Popup add to playlist
    POPUP_ADD_TO_PLAYLIST_CREATE_NEW_PLAYLIST(
        "create_new_playlist",
        "popup_add_to_playlist"
    ),
    POPUP_ADD_NEW_PLAYLIST_CREATE("create", "popup_add_new_playlist"),
    POPUP_ADD_NEW_PLAYLIST_CANCEL("cancel", "popup_add_new_playlist"),

    //Popup more
    POPUP_MORE_RENAME("rename", "popup_more"),
    /**
     * The constant is spelled POPUP_MORE_REMORE_FROM_QUEUE while the emitted button name is
     * "remove_from_queue", so code must reference it by that spelling.
     */
    POPUP_MORE_REMORE_FROM_QUEUE("remove_from_queue", "popup_more"),
    POPUP_MORE_ADD_TO_PLAYLIST("add_to_playlist", "popup_more"),
    POPUP_MORE_DELETE("delete", "popup_more"),
    POPUP_MORE_CHANGE_SPEED("change_speed", "popup_more"),
    POPUP_MORE_PLAY_AS_AUDIO("play_as_audio", "popup_more"),
    POPUP_MORE_FLOATING_VIDEO("floating_video", "popup_more"),
    POPUP_MORE_SHARE("share", "popup_more"),
    POPUP_MORE_INFO("info", "popup_more"),

    //Popup info
    POPUP_INFO_OK("ok", "popup_info"),

    //Popup subtitle

    POPUP_SUBTITLE_ON_SHOW("toggle_on_show", "subtitle"),
    /**
     * This popup is named "subtitle", the same text as SUBTITLE's buttonName, but here the text
     * sits in popupName, so the two stay distinct. Each toggle has separate on and off entries.
     */
    POPUP_SUBTITLE_OFF_SHOW("toggle_off_show", "subtitle"),
    POPUP_SUBTITLE_ON_AUTO("toggle_on_auto", "subtitle"),
    POPUP_SUBTITLE_OFF_AUTO("toggle_off_auto", "subtitle"),
    POPUP_SUBTITLE_BROWSE_FILE("browse_file", "subtitle"),

    //Popup delete
    POPUP_DELETE_CANCEL("cancel", "popup_delete"),
    POPUP_DELETE_DELETE("delete", "popup_delete"),
    POPUP_DELETE_DELETE_PERMANENTLY("delete_permanently", "popup_delete"),
}
