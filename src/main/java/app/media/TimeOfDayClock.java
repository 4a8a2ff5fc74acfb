package app.media;

import java.util.Calendar;

public class TimeOfDayClock {
    /**
     * Captured once at construction, so every call reports that same instant rather than the
     * current time.
     */
    private Calendar calendar = Calendar.getInstance();

    public long millisSinceMidnight() {
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);

        return (((hours * 60) + minutes) * 60 * 1000) + (seconds * 1000) + millis;
    }
}
