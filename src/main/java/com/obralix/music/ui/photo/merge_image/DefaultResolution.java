package com.obralix.music.ui.photo.merge_image;

import e1.a0_2;

/**
 * Default resolution, 1280x720.
 */
public final class DefaultResolution {

    /**
     * Created once; every call returns this same object.
     */
    private static final a0_2 defaultResolution = new a0_2(1280, 720);

    public static a0_2 getDefaultResolution() {
        return defaultResolution;
    }
}
