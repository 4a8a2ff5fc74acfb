/*
 * Event identifiers for the browser, covering opening it and a change to its history.
 */
package com.obralix.music.ui.browser.event;

public enum Event {
    OPEN_BROWSER,
    BROWSER_HISTORY_CHANGED
}
