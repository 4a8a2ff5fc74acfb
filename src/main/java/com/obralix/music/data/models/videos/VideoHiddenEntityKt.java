package com.obralix.music.data.models.videos;

/**
 * Type Video or Folder
 * - Video  : 0
 * - Folder : 1
 */

public final class VideoHiddenEntityKt {
    /**
     * These match the header's 0/1 type codes, so changing either breaks that mapping.
     */
    static public final int VIDEO_TRASH = 0;
    static public final int FOLDER_TRASH = 1;
}
