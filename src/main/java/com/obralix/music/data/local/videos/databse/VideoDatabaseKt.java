/*
 * Static helpers that open the video database through VideoDaoHelper.Companion and fill in default
 * arguments for two of its queries. Bit 1 of defaultsMask replaces the first argument with its
 * default and bit 2 replaces the second.
 */
package com.obralix.music.data.local.videos.databse;

import android.content.Context;

import androidx.lifecycle.LiveData;

import java.util.List;

public final class VideoDatabaseKt {
    static {
        VideoDaoHelper.Companion companion = VideoDaoHelper.Companion;
    }

    public static VideoDaoHelper getDatabase(Context context) {
        return VideoDaoHelper.Companion.getInstance(context);
    }

    // Default arguments: sortMode = 0, ascending = true
    public static LiveData listFolderLD$default(VideoDaoHelper videoDaoHelper, int sortMode, boolean ascending, int defaultsMask, Object marker) {
        // A non-null marker makes the call fail before any query runs.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: listFolderLD");
        }
        // getVideoFolders receives the negation of the resolved flag, so a mask of 3 calls
        // getVideoFolders(0, false).
        return videoDaoHelper.getVideoFolders((defaultsMask & 1) != 0 ? 0 : sortMode, !((defaultsMask & 2) != 0 ? true : ascending));
    }

    // Default arguments: limit = 1, offset = 0
    public static List listVideos$default(VideoDaoHelper videoDaoHelper, int limit, int offset, int defaultsMask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: listVideos");
        }
        // A mask of 1 with offset 20 calls getRecentVideos(1, 20). A mask of 3 calls
        // getRecentVideos(1, 0).
        return videoDaoHelper.getRecentVideos((defaultsMask & 1) != 0 ? 1 : limit, (defaultsMask & 2) != 0 ? 0 : offset);
    }
}
