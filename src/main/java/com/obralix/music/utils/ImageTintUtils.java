/*
 * Tints an ImageView's image with one color for every view state, replacing any earlier tint list.
 */
package com.obralix.music.utils;

import android.content.res.ColorStateList;
import android.widget.ImageView;

public class ImageTintUtils {

    public static void setTint(ImageView imageView, int tintColor) {
        imageView.setImageTintList(ColorStateList.valueOf(tintColor));
    }
}
