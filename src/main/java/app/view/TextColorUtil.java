/*
 * Gives the platform's primary or secondary text colour for a background; the _light resources are
 * the ones meant for light backgrounds.
 */
package app.view;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Text colours that read well on a light or a dark background.
 */
public final class TextColorUtil {

    public static int primaryTextColor(Context context, boolean lightBackground) {
        // These resources are colour state lists, and getColor returns the default colour of each
        // list.
        return ContextCompat.getColor(context, lightBackground
                ? android.R.color.primary_text_light : android.R.color.primary_text_dark);
    }

    public static int secondaryTextColor(Context context, boolean lightBackground) {
        return ContextCompat.getColor(context, lightBackground
                ? android.R.color.secondary_text_light : android.R.color.secondary_text_dark);
    }
}
