/*
 * Declares an empty final class with no members or behavior.
 */
package com.obralix.music.ui.video.details;

public final class VideoDetailsStub {
}
