/*
 * Static hooks for four callback shapes (list, text, flag, none), each taking a ScanListener;
 * every method ignores its arguments and returns at once.
 */
package com.obralix.music.helper;

import java.util.List;

/**
 * Empty default callbacks for {@link MusicScanner.ScanListener}.
 */
public final class DialogHelper {

    public static void applyItems(MusicScanner.ScanListener listener, List data) {
    }

    public static void applyText(MusicScanner.ScanListener listener, String message) {
    }

    public static void applyFlag(MusicScanner.ScanListener listener, boolean success) {
    }

    public static void applyNone(MusicScanner.ScanListener listener) {
    }
}
