/*
 * Declares an empty final class with no constants or members.
 */
package com.obralix.music.ui.video.player;

public final class VideoPlaybackConstants {
}
