package com.obralix.music.data.models;

/**
 * Blur settings of one app widget, kept as JSON by WidgetBlurStore.
 */
public class WidgetBlur {
    public int id;
    public float opacity;
    public boolean isRound;

    public WidgetBlur(int id, float opacity, boolean isRound) {
        this.id = id;
        this.opacity = opacity;
        this.isRound = isRound;
    }
}
