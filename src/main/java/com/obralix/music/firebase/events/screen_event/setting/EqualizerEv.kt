/*
 * Names the equalizer screen's actions. The tabs, effect controls, enable and disable switches and
 * five seek events set only a button name. The POPUP_PRESET constants also set popupName to
 * preset. The companion function seek turns a numeric index into one of the five seek constants,
 * so callers do not need to branch themselves.
 */
package com.obralix.music.firebase.events.screen_event.setting

import com.obralix.music.firebase.events.ScreenEventInfo

enum class EqualizerEv(
    override val buttonName: String,
    override val popupName: String = "",
    override val screenName: String = "equalizer"
) : ScreenEventInfo {

    BACK("back"),
    TAB_CUSTOM("tab_custom"),
    TAB_NORMAL("tab_normal"),
    TAB_CLASSICAL("tab_classical"),
    TAB_DANCE("tab_dance"),
    TAB_FLAT("tab_flat"),
    TAB_FOLK("tab_folk"),
    TAB_HEAVY_METAL("tab_heavy_metal"),
    TAB_HIPHOP("tab_hiphop"),
    TAB_JAZZ("tab_jazz"),
    TAB_POP("tab_pop"),
    TAB_ROCK("tab_rock"),
    REVERB("reverb"),
    BASS("bass"),
    VIRTUALIZER("virtualizer"),
    ENABLE_EQUALIZER("enable_equalizer"),
    DISABLE_EQUALIZER("disable_equalizer"),
    SEEK_1("seek_1"),
    SEEK_2("seek_2"),
    SEEK_3("seek_3"),
    SEEK_4("seek_4"),
    SEEK_5("seek_5"),

    POPUP_PRESET_NONE("none", "preset"),
    POPUP_PRESET_TRADITIONAL("traditional", "preset"),
    POPUP_PRESET_SMALL_ROOM("small_room", "preset"),
    POPUP_PRESET_MEDIUM_ROOM("medium_room", "preset"),
    POPUP_PRESET_LARGE_ROOM("large_room", "preset"),
    POPUP_PRESET_MEDIUM_HALL("medium_hall", "preset"),
    POPUP_PRESET_LARGE_HALL("large_hall", "preset"),
    POPUP_PRESET_CONFIRM("confirm", "preset"),
    POPUP_PRESET_CANCEL("cancel", "preset"),
    /**
     * The semicolon ends the constant list so that the companion object can follow it.
     */
    ;

    companion object {
        // Maps a band index to its seek event; any index past 3 counts as the last band
        @JvmStatic
        fun seek(fromIndex: Int): EqualizerEv = when (fromIndex) {
            0 -> SEEK_1
            1 -> SEEK_2
            2 -> SEEK_3
            3 -> SEEK_4
            else -> SEEK_5
        }
    }
}
