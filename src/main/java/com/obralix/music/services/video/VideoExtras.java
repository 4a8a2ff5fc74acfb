/*
 * Memberless final class; it declares nothing and cannot be extended.
 */
package com.obralix.music.services.video;

public final class VideoExtras {
}
