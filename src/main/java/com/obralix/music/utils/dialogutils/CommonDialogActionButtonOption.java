/*
 * Describes one dialog button: a string resource id for the label, a resolved color int, an icon
 * resource id and a click callback, all fixed at construction. The factory methods set the fields
 * a button type does not use to -1, so text buttons carry no icon and image buttons carry no label
 * or color. CommonDialogFragment reads the label and color for its numbered action buttons and the
 * icon for its top-right button.
 */
package com.obralix.music.utils.dialogutils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.toh.mp3.music.player.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import java.io.Serializable;

import app.dialog.DialogViewCallback;

public class CommonDialogActionButtonOption implements Serializable {
    private final int label;
    private final int color;
    private final int icon;
    private final DialogViewCallback dialogActionCallback;

    /**
     * The argument order is color, label, icon, which differs from the field order.
     */
    public CommonDialogActionButtonOption(int color, int label, int icon, DialogViewCallback dialogActionCallback) {
        this.color = color;
        this.label = label;
        this.icon = icon;
        this.dialogActionCallback = dialogActionCallback;
    }

    /**
     * Starts from color_text_primary and replaces it with the color behind the home_accent_color
     * theme attribute; if that lookup throws, the error is logged and the fallback color stays.
     */
    private static CommonDialogActionButtonOption getCommonDialogActionButtonOption(Context context, int label, DialogViewCallback dialogActionCallback) {
        int colorAccent = ContextCompat.getColor(context, R.color.color_text_primary);
        try {
            int aColor = MusicUtils.getThemeResId(context, R.attr.home_accent_color);
            colorAccent = ContextCompat.getColor(context, aColor);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return new CommonDialogActionButtonOption(colorAccent, label, -1, dialogActionCallback);
    }

    /**
     * Image-only option for the top-right button: label and color are both -1.
     */
    public static CommonDialogActionButtonOption newImageButton(int icon, DialogViewCallback dialogActionCallback) {
        return new CommonDialogActionButtonOption(-1, -1, icon, dialogActionCallback);
    }

    public static CommonDialogActionButtonOption newPrimaryButton(int color, int label, DialogViewCallback dialogActionCallback) {
        return new CommonDialogActionButtonOption(color, label, -1, dialogActionCallback);
    }

    public static CommonDialogActionButtonOption newPrimaryButton(Context context, int label, DialogViewCallback dialogActionCallback) {
        return getCommonDialogActionButtonOption(context, label, dialogActionCallback);
    }

    public static CommonDialogActionButtonOption newSecondaryButton(int label, DialogViewCallback dialogActionCallback) {
        // Resolves the secondary text color through the application context rather than a caller's
        // context, so BaseApplication.appContext must be set before this runs.
        Context appContext = BaseApplication.appContext;
        return new CommonDialogActionButtonOption(ContextCompat.getColor(appContext, R.color.color_text_secondary), label, -1, dialogActionCallback);
    }

    public DialogViewCallback getDialogActionCallback() {
        return dialogActionCallback;
    }

    public int getColor() {
        return color;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * A string resource id, or -1 for options made by newImageButton.
     */
    public int getLabel() {
        return label;
    }
}
