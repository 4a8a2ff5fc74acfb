/*
 * Decides from the name's extension alone whether a file is music or video. Both checks lower-case
 * the extension with Locale.US, so "A.MP3" counts as music.
 */
package com.utility.files;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File type checks by name extension.
 */
public final class FileUtils {

    private static final Set<String> MUSIC_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "wma", "amr", "mid", "midi", "3ga", "mka"));
    /**
     * 3gpp counts as video here, while 3ga counts as music.
     */
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "mkv", "webm", "3gp", "3gpp", "avi", "mov", "flv", "wmv", "ts", "mpg", "mpeg"));

    private FileUtils() {
    }

    private static String extension(String fileName) {
        if (fileName == null) return "";
        int dot = fileName.lastIndexOf('.');
        // Takes the text after the last dot anywhere in the string, folder names included:
        // "/a.b/c" gives "b/c", which is in neither set.
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isMusicFile(String fileName) {
        return MUSIC_EXTENSIONS.contains(extension(fileName));
    }

    public static boolean isVideoFile(String fileName) {
        return VIDEO_EXTENSIONS.contains(extension(fileName));
    }
}
