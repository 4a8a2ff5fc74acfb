/*
 * Marker annotation without members; SOURCE retention drops it from class files.
 */
package com.obralix.music.data.models.videos;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VideoOrder {
}
