/*
 * Five audio-source choices: songs, album, artist, folder media and file browser.
 */
package com.obralix.music.ui.playlist.addsong.popup;

public enum ChooseAudioType {
    SONGS,
    ALBUM,
    ARTIST,
    FOLDER_MEDIA,
    BROWSER_FILE
}
