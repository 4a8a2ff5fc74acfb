package com.obralix.music.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class ColorUtils {

    /**
     * Returns new darkened color value
     *
     * @param color  The desired #RRGGBB color string. Use {@link Color#parseColor(String)}
     *               to parse the color string.
     * @param amount The amount to darken the color. 1.0f will result in a black
     *               color, 0.0f will return the same color.
     * @return darkened color as a color-int
     */
    public static int darkenColor(int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value. For example, value 0.8 with amount 0.25 gives 0.6.
        hsv[2] *= (1.0f - amount);
        return Color.HSVToColor(hsv);
    }

    /**
     * Returns new brightened color value
     *
     * @param color  #RRGGBB color. Use {@link Color#parseColor(String)}
     *               to parse the color string.
     * @param amount The amount to brighten the color. 0.0 means have no effect.
     *               1.0 will brighten the color with 100%
     * @return brightened color as a color-int
     */
    public static int brightenColor(int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // For example, 0.8 with amount 0.5 gives 1.2, which is clamped to 1.0 below.
        hsv[2] *= (1.0f + amount);
        //tranh bi vuot 1.0f
        if (hsv[2] > 1) {
            hsv[2] = 1.0f;
        }
        return Color.HSVToColor(hsv);
    }

    public static GradientDrawable createGradientDrawable(int color, GradientDrawable.Orientation orientation, float start, float center, float end) {
        int[] newColor = new int[3];
        // start, center and end are opacity fractions from 0 to 1, and the alpha of color is
        // discarded. For example, 0.5 gives alpha 127.
        newColor[0] = (int) (start * 255) << 24 | (color & 0xFFFFFF);
        newColor[1] = (int) (center * 255) << 24 | (color & 0xFFFFFF);
        newColor[2] = (int) (end * 255) << 24 | (color & 0xFFFFFF);
        return new GradientDrawable(orientation, newColor);
    }

    public static int withAlpha(int color, float alpha) {
        // The cast truncates: 1.0 gives 255 and 0.5 gives 127. Only the upper bound is clamped.
        int alphaValue = (int) (alpha * 255);
        if (alphaValue > 255) {
            alphaValue = 255;
        }
        return (color & 0xFFFFFF) | alphaValue << 24;
    }

    public static int invertColor(int color) {
        // ~ also flips the alpha byte, and the XOR flips it back. For example, 0xFF102030 becomes
        // 0xFFEFDFCF.
        int invertColor = ~color;
        //set alpha to original alpha
        invertColor = invertColor ^ 0xFF000000;
        return invertColor;
    }

    public static int shiftBrightness(int color) {
        int newColor;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Shifts the value by half in whichever direction stays within 0 to 1. For example, 0.8
        // becomes 0.3 and 0.2 becomes 0.7, while exactly 0.5 becomes 1.0.
        if (hsv[2] > 0.5) {
            hsv[2] += -0.5;
        } else {
            hsv[2] += 0.5;
        }
        newColor = Color.HSVToColor(hsv);
        return newColor;
    }

}
