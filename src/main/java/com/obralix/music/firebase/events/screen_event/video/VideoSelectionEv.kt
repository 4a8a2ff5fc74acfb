/*
 * Lists the buttons, item toggles and popup choices of the video_selection screen as
 * ScreenEventInfo constants. Several choices reuse one buttonName, so popupName is what keeps them
 * apart.
 */
package com.obralix.music.firebase.events.screen_event.video

import com.obralix.music.firebase.events.ScreenEventInfo

enum class VideoSelectionEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "video_selection"
) : ScreenEventInfo {
    BACK("back"),
    SAVE("save"),
    PLAY("play"),
    ADD_TO("add_to"),
    FAVOURITE("favourite"),
    DELETE("delete"),
    SHARE("share"),
    TOGGLE_SELECT_ALL("select_or_unselect_all"),
    REMOVE("remove"),

    /**
     * The trailing comma after the popupName argument is allowed in Kotlin, so screenName still
     * takes its default.
     */
    POPUP_REMOVE_FROM_PLAYLIST_OK("ok", "popup_remove_from_playlist", ),
    POPUP_REMOVE_FROM_PLAYLIST_CANCEL("cancel", "popup_remove_from_playlist"),

    /**
     * With no popupName, item check toggles report under video_selection just like the toolbar
     * buttons above.
     */
    ITEM_CHECKED("item_checked"),
    ITEM_UNCHECKED("item_unchecked"),


    //------> POPUP ADD TO

    POPUP_ADD_TO_PLAYLIST_CREATE_NEW_PLAYLIST("create_new_playlist", "popup_add_to_playlist"),

    //------> POPUP CREATE NEW PLAYLIST
    POPUP_ADD_NEW_PLAYLIST_CREATE("create", "popup_add_new_playlist"),
    /**
     * The buttonName cancel appears in three popups; only popupName tells them apart.
     */
    POPUP_ADD_NEW_PLAYLIST_CANCEL("cancel", "popup_add_new_playlist"),

    POPUP_DELETE_CANCEL("cancel", "popup_delete"),
    /**
     * The buttonName delete is shared with DELETE above, and only popup_delete separates the two.
     */
    POPUP_DELETE_DELETE("delete", "popup_delete"),
    POPUP_DELETE_DELETE_PERMANENTLY("delete_permanently", "popup_delete");

}
