/*
 * Holds ADS_ID, a fixed negative long id constant (-101).
 */
package com.obralix.music.data.models.videos;

public final class VideoKt {
    static public final long ADS_ID = -101L;
}
