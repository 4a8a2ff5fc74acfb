package com.obralix.music.utils.file;

/**
 * Outcome of a file operation, with the reason shown to the user when it failed.
 */
public class ActionMessageObject {
    private final boolean success;
    private final String message;

    public ActionMessageObject(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
