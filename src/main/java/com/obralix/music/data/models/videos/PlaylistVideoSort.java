/*
 * Member-less marker annotation retained at runtime, visible through reflection.
 */
package com.obralix.music.data.models.videos;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PlaylistVideoSort {
}
