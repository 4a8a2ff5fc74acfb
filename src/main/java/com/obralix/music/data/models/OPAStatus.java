package com.obralix.music.data.models;

/**
 * State of the app-open ad shown at start.
 */
public enum OPAStatus {
    NONE,
    LOADING,
    COMPLETED
}
