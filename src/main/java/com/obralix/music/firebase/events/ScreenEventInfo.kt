package com.obralix.music.firebase.events

/**
 * Interface for screen event information
 * Implement this interface to provide event metadata for analytics tracking
 */
interface ScreenEventInfo {
    /**
     * Get the screen name for the event
     * @return The screen name
     */
    val screenName: String

    /**
     * Get the button name for the event
     * @return The button name
     */
    val buttonName: String

    /**
     * Get the popup name for the event
     * @return The popup name
     */
    val popupName: String
}
