/*
 * Declares a final class with no fields or methods.
 */
package com.obralix.music.ui.photo.create_video.player;

public final class PlayerConstants {
}
