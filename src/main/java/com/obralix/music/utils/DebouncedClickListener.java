/*
 * Turns clicks into onDebouncedClick calls, dropping any click that comes within 1000 ms of the
 * previous one.
 */
package com.obralix.music.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long elapsedRealtime = SystemClock.uptimeMillis();
        long elapsedTime = elapsedRealtime - lastClickTime;

        // Recorded before the check, so dropped clicks also restart the window: taps every 500 ms
        // fire only the first.
        lastClickTime = elapsedRealtime;

        // Only 1 click per second is allowed
        if (elapsedTime <= 1000) {
            return;
        }

        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
