/*
 * Enumerates eleven menu operations, from playback and queueing to rename, exclude, share and
 * delete.
 */
package com.obralix.music.helper;

public enum ContextMenuActions {
    PLAY,
    PLAY_NEXT,
    SHUFFLE_ALL,
    ADD_TO_QUEUE,
    ADD_TO_PLAY_LIST,
    ADD_TO_FAVORITES,
    RENAME,
    EXCLUDE,
    SHARE,
    DELETE,
    SMARTSHARE
}
