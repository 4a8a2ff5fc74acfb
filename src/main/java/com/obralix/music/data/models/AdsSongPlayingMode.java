package com.obralix.music.data.models;

/**
 * Where ads show while a song plays; value is the stored code.
 */
public enum AdsSongPlayingMode {
    ADS_BOTTOM(0, "ADS_BOTTOM");

    public final int value;
    private final String name;

    AdsSongPlayingMode(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Unknown codes give ADS_BOTTOM.
     */
    public static AdsSongPlayingMode get(int value) {
        for (AdsSongPlayingMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return ADS_BOTTOM;
    }
}
