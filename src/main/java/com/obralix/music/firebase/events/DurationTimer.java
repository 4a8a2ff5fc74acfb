package com.obralix.music.firebase.events;

import android.os.SystemClock;

import analytics.FirebaseEvents;

/**
 * Timer utility for measuring screen view duration.
 * Use this class to time how long a user stays on a screen.
 */
public final class DurationTimer {
    private final String eventName;
    /**
     * 0 means "not running". elapsedRealtime is used so that wall-clock changes do not distort the
     * duration.
     */
    private long startTime;

    /**
     * Create a new DurationTimer for a specific event.
     *
     * @param eventName The event name to report (typically a screen name)
     */
    public DurationTimer(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Start the timer.
     */
    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Stop the timer and log the event with duration.
     * Does nothing if not started.
     */
    public void stopAndReport() {
        if (startTime == 0) return;

        // With a null event name, nothing is logged and the timer keeps running.
        if (eventName != null) {
            // Integer division truncates toward zero, so 2999 ms is reported as 2 seconds.
            long secondTaken = (SystemClock.elapsedRealtime() - startTime) / 1000;
            FirebaseEvents.logScreenView(new ScreenViewEv(eventName, secondTaken));

            // Reset start time
            startTime = 0;
        }
    }

    /**
     * Stop the timer with a specific duration override.
     * Use when you want to report a fixed or calculated duration.
     *
     * @param durationSecond Duration in seconds to report
     */
    public void stopWithDuration(long durationSecond) {
        // The given duration is reported as-is and is never compared with the elapsed time.
        if (startTime == 0) return;

        if (eventName != null) {
            FirebaseEvents.logScreenView(new ScreenViewEv(eventName, durationSecond));
            startTime = 0;
        }
    }
}
