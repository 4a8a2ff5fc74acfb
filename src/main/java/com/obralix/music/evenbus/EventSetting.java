/*
 * Single-constant enum BACKGROUND_CHANGED, usable as an event value.
 */
package com.obralix.music.evenbus;

public enum EventSetting {
    BACKGROUND_CHANGED
}
