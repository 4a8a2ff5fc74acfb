/*
 * Declares a final class that has no fields or methods at all.
 */
package com.obralix.music.ui.music_observer;

public final class MusicObserverConstants {
}
