/*
 * Four aspect ratios, each holding width divided by height.
 */
package com.obralix.music.ui.photo.create_video.preview.ratio

enum class Ratio(val ratio: Float) {
    RATIO_1_1(1f),
    RATIO_16_9(16f / 9),
    RATIO_9_16(9f / 16),
    RATIO_4_3(4f / 3),
    ;

    companion object
}
