package com.obralix.music.firebase.events;

/**
 * Interface for screen event information
 * Implement this interface to provide event metadata for analytics tracking
 */
public interface ScreenEventInfo {
    /**
     * Get the screen name for the event
     * @return The screen name
     */
    String getScreenName();

    /**
     * Get the button name for the event
     * @return The button name
     */
    String getButtonName();

    /**
     * Get the popup name for the event
     * @return The popup name
     */
    String getPopupName();
}
