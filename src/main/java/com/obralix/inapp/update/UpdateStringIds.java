/*
 * Gives the in-app update flow named constants for the app's R.string ids, one per text it shows;
 * the class holds only these ids and cannot be instantiated.
 */
package com.obralix.inapp.update;

import com.toh.mp3.music.player.R;

/**
 * String resources of the in-app update screens.
 */
public final class UpdateStringIds {
    public static final int PROGRESS_MESSAGE = R.string.update_progress_message;
    public static final int RESTART_TOAST = R.string.update_restart_toast;
    public static final int FAILED_TOAST = R.string.update_failed_toast;
    public static final int DIALOG_TITLE = R.string.update_dialog_title;
    public static final int DIALOG_CONTENT = R.string.update_dialog_content;
    public static final int POSITIVE_BUTTON = R.string.update_positive_button;
    public static final int NEGATIVE_BUTTON = R.string.update_negative_button;

    /**
     * Private so no instance can be made; callers use the static fields.
     */
    private UpdateStringIds() {
    }
}
