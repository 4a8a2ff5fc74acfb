/*
 * Declares a final class that has no members at all.
 */
package com.obralix.music.ui.photo.merge_image;

public final class MergeImageQuality {}
