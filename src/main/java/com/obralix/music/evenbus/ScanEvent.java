/*
 * Enum with two states, SCANNING and SCAN_DONE, usable as event values.
 */
package com.obralix.music.evenbus;

public enum ScanEvent {
    SCANNING,
    SCAN_DONE
}
