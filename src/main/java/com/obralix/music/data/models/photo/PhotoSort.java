/*
 * Member-less marker annotation, kept in source only and discarded at compile time.
 */
package com.obralix.music.data.models.photo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PhotoSort {
}
