/*
 * Maps each video output resolution option to its pixel value as an integer.
 */
package com.obralix.music.ui.photo.create_video.preview.save

enum class Resolution(val value: Int) {
    RESOLUTION_360P(360),
    RESOLUTION_480P(480),
    RESOLUTION_640P(640),
    RESOLUTION_720P(720),
    RESOLUTION_1080P(1080);

    companion object
}
