package com.obralix.music.ui.playlist.addsong;

/**
 * AddSongFragment.newInstance stores the chosen value in the arguments by its name.
 */
public enum AddSongType {

    AUDIO_BOOK, PLAYING_QUEUE, PLAY_LIST
}
