/*
 * Declares a final class with no fields, methods or behaviour.
 */
package com.obralix.music.ui.video.youtube;

public final class YoutubeStreamResolver {
}
