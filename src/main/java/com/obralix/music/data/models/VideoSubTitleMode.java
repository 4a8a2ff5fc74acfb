/*
 * Maps the three subtitle placement modes to int codes 0 to 2 and to lowercase names.
 */
package com.obralix.music.data.models;

public enum VideoSubTitleMode {
    FLEXIBLE(0, "flexible"),
    FIX_TOP(1, "fix_top"),
    FIX_BOTTOM(2, "fix_bottom");

    private final int value;
    private final String name;

    VideoSubTitleMode(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Codes other than 0 and 1, including out-of-range ones such as 7, fall back to FIX_BOTTOM.
     */
    public static VideoSubTitleMode get(int value) {
        if (value == FLEXIBLE.getValue()) {
            return FLEXIBLE;
        } else if (value == FIX_TOP.getValue()) {
            return FIX_TOP;
        } else {
            return FIX_BOTTOM;
        }
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
