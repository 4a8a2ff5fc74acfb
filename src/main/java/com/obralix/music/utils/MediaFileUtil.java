/*
 * Wraps a native call that reads a media file's stream start time. The native library is loaded
 * once, when the class loads.
 */
package com.obralix.music.utils;

public class MediaFileUtil {
    private static boolean isSupport;

    static {
        try {
            System.loadLibrary("media_file_utils");
            isSupport = true;
        } catch (Throwable e) {
            isSupport = false;
        }
    }

    private static native long _getStreamStartTime(String path);

    /**
     * Returns the native result, or -1 if the native call throws, or -2 if the library failed to
     * load.
     */
    public static long getStreamStartTime(String path) {
        if (isSupport) {
            try {
                return _getStreamStartTime(path);
            } catch (Throwable e) {
                return -1;
            }
        } else {
            return -2;
        }
    }
}
