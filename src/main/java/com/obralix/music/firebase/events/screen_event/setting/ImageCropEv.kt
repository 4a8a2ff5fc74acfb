/*
 * Enumerates the image_crop screen's actions, which cover closing, saving, the crop, rotate and
 * scale tools, and a fixed set of aspect ratio choices.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class ImageCropEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "image_crop"
) : ScreenEventInfo {

    CLOSE("close"),
    SAVE("save"),
    CROP("crop"),
    ROTATE("rotate"),
    SCALE("scale"),
    RATIO_2_5("ratio_2_5"),
    RATIO_1_2("ratio_1_2"),
    RATIO_9_16("ratio_9_16"),
    RATIO_2_3("ratio_2_3"),
    RATIO_5_6("ratio_5_6"),
    RATIO_1_1("ratio_1_1"),
    /**
     * RATIO_DEVICE is the only ratio constant whose button name holds no numeric pair.
     */
    RATIO_DEVICE("ratio_device"),
}
