/*
 * Holds int constants FOLDER_NAME and FOLDER_COUNT and the string key ADS_PATH.
 */
package com.obralix.music.data.models.videos;

public final class FolderKt {
    static public final int FOLDER_NAME = 0;
    static public final int FOLDER_COUNT = 1;
    public static final String ADS_PATH = "ADS_PATH";
}
