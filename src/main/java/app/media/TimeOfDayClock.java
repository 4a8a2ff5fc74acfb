package app.media;

import java.util.Calendar;

public class TimeOfDayClock {
    /**
     * Captured once at construction; millisSinceMidnight reads a fresh instance so each call
     * reports the current time.
     */
    private Calendar calendar = Calendar.getInstance();

    public long millisSinceMidnight() {
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);

        return (((hours * 60) + minutes) * 60 * 1000) + (seconds * 1000) + millis;
    }
}
