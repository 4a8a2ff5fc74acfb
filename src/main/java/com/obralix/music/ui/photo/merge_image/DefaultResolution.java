/*
 * The getter returns the same Size object on every call, built once when the class loads.
 */
package com.obralix.music.ui.photo.merge_image;

import androidx.media3.common.util.Size;

/**
 * Default resolution, 1280x720.
 */
public final class DefaultResolution {

    private static final Size defaultResolution = new Size(1280, 720);

    public static Size getDefaultResolution() {
        return defaultResolution;
    }
}
