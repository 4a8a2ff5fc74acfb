package com.obralix.music.services.music;

/**
 * States of a MediaPlayer.
 */

public enum EMediaPlayerState {


    /**
     * Idle State
     */
    IDLE,
    /**
     * Release State
     */
    RELEASE,
    /**
     * Error State
     */
    ERROR,

    /**
     * Initialized State
     */
    INITIALIZED,

    /**
     * Preparing state
     */
    PREPARING,

    /**
     * Prepared State
     */
    PREPARED,

    /**
     * Started State
     */
    STARTED,

    /**
     * Paused State
     */
    PAUSED,

    /**
     * Stopped State
     */
    STOPPED,

    /**
     * Completed State
     */
    COMPLETED
}
