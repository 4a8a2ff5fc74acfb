/*
 * Maps a launch-source string to one of eleven fixed OpenAppFromEv constants, each of which keeps
 * its own string in where.
 */
package com.obralix.music.firebase.events

enum class OpenAppFromEv(val where: String) {
    APP_ICON("app_icon"),
    WIDGET("widget"),
    SHORTCUT("shortcut"),
    CHANGE_LANGUAGE("change_language"),
    APP_SHORTCUT("app_shortcut"),
    NOTIFICATION("notification"),
    NOTIFICATION_RECOMMEND("notification_recommend"),
    VIDEO_NOTIFICATION("video_notification"),
    LOCK_SCREEN("lock_screen"),
    FLOAT_PLAYER("float_player"),
    CHANGE_THEME("change_theme");

    companion object {
        @JvmStatic
        fun from(where: String?): OpenAppFromEv = findByWhere(where)

        // Unmatched values fall back to APP_ICON
        fun findByWhere(where: String?): OpenAppFromEv = when (where) {
            // Matching is exact and case-sensitive, so both null and "Widget" reach the else
            // branch. A new constant also needs its own branch here, or it maps to APP_ICON.
            APP_ICON.where -> APP_ICON
            WIDGET.where -> WIDGET
            SHORTCUT.where -> SHORTCUT
            CHANGE_LANGUAGE.where -> CHANGE_LANGUAGE
            APP_SHORTCUT.where -> APP_SHORTCUT
            NOTIFICATION.where -> NOTIFICATION
            NOTIFICATION_RECOMMEND.where -> NOTIFICATION_RECOMMEND
            VIDEO_NOTIFICATION.where -> VIDEO_NOTIFICATION
            LOCK_SCREEN.where -> LOCK_SCREEN
            FLOAT_PLAYER.where -> FLOAT_PLAYER
            CHANGE_THEME.where -> CHANGE_THEME
            else -> APP_ICON
        }
    }
}
