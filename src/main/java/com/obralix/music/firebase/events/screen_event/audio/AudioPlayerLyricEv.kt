/*
 * Defines lyric-screen events for the audio player as ScreenEventInfo values. Constants with one
 * argument are buttons on the screen itself and keep an empty popupName. Constants with two
 * arguments also name the popup the button sits in. All of them share screenName
 * "audio_player_lyrics".
 */
package com.obralix.music.firebase.events.screen_event.audio

import com.obralix.music.firebase.events.ScreenEventInfo

enum class AudioPlayerLyricEv(override val buttonName: String, override val popupName: String = "", override val screenName: String = "audio_player_lyrics") : ScreenEventInfo {
    PLAYER_LYRICS_TEXT_STYLE("text_style"),
    PLAYER_LYRICS_EDIT("edit_lyrics"),
    PLAYER_LYRICS_SEARCH_ONLINE("search_online"),
    PLAYER_LYRICS_ADD_LOCAL_LYRICS("add_local_lyrics"),
    MORE("more"),
    
    /**
     * Button names repeat across popups, as with the two "search" entries, so popupName is what
     * separates these events: "search_lyrics_online" here versus "edit_lyrics" below.
     */
    POPUP_LYRICS_SEARCH_ONLINE("search", "search_lyrics_online"),
    POPUP_LYRICS_EDIT_SEARCH("search", "edit_lyrics"),
    POPUP_LYRICS_EDIT_PASTE("paste", "edit_lyrics"),
    POPUP_LYRICS_EDIT_CLEAR("clear", "edit_lyrics"),
    POPUP_LYRICS_EDIT_DISCARD("discard", "edit_lyrics"),
    POPUP_LYRICS_EDIT_SAVE("save", "edit_lyrics"),
    POPUP_TEXT_STYLE_CANCEL("cancel", "text_color"),
    POPUP_TEXT_STYLE_CONFIRM("confirm", "text_color"),
    POPUP_TEXT_STYLE_WHITE("white", "text_color"),
    POPUP_TEXT_STYLE_ORANGE("orange", "text_color"),
    POPUP_TEXT_STYLE_PURPLE("purple", "text_color"),
    POPUP_TEXT_STYLE_RED("red", "text_color"),
    POPUP_TEXT_STYLE_BLACK("black", "text_color"),
    POPUP_TEXT_STYLE_GREEN("green", "text_color"),
    POPUP_TEXT_STYLE_BLUE("blue", "text_color"),
    POPUP_TEXT_STYLE_YELLOW("yellow", "text_color"),
    POPUP_TEXT_STYLE_SEEK("seek", "text_color");
}
