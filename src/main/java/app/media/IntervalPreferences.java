/*
 * Stores and reads day-count intervals for three filters (added, deleted and video deleted), plus
 * some playback and notification flags, all in the app's default SharedPreferences through one
 * lazily built instance. The is* checks compare the stored day count against fixed presets. The
 * label methods turn the added interval into display text, and the custom flag takes precedence
 * over the presets there. The cutoff methods use TimeOfDayClock to step back to local midnight and
 * then a further number of whole days, giving an epoch time in seconds for filtering. Only
 * changing the added interval posts an event on the default EventBus.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.toh.mp3.music.player.R;
import com.obralix.music.evenbus.Event;
import app.events.EventEnvelope;

import org.greenrobot.eventbus.EventBus;

/**
 * Interval preferences manager for time-based filters.
 *
 * <p>Provides configuration for "added", "deleted", and "video deleted" time intervals,
 * as well as cutoff time calculations for filtering operations.</p>
 */
public final class IntervalPreferences {

    /**
     * Every getter and setter in this class reads or writes this one default preferences file, so
     * the keys here share a namespace with any other code using the default file.
     */
    private final SharedPreferences prefs;
    private static IntervalPreferences instance;

    private IntervalPreferences(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The first call builds the instance. Later calls return that same instance and ignore their
     * context argument.
     */
    public static IntervalPreferences getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so that the long-lived static instance does not
            // hold on to the caller's activity or service.
            instance = new IntervalPreferences(context.getApplicationContext());
        }
        return instance;
    }

    // ========================
    // Preference Listeners
    // ========================

    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener fires for a change to any key in the default file, not just the interval
        // keys. SharedPreferences does not keep a strong reference to it, so the caller must hold
        // the listener itself.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Pass the same listener object that was registered, or nothing is removed.
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // ========================
    // Added Interval
    // ========================

    /**
     * Returns the last added interval in days.
     * Default is 90 days (3 months).
     */
    public int getLastAddedInterval() {
        // When the key is absent, 90 is returned, which matches the isAddedThreeMonths preset.
        return prefs.getInt("last_added_interval", 90);
    }

    public void setLastAddedInterval(int intervalDays) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_added_interval", intervalDays);
        // apply updates the in-memory value at once and writes to disk in the background, so
        // subscribers of the event below already read the new interval.
        editor.apply();
        // Only this setter posts an event. The deleted and video-deleted setters only store their
        // value.
        EventBus.getDefault().post(new EventEnvelope(Event.OPTION_TIME_CUTOFF_UPDATED));
    }

    // ========================
    // Deleted Interval
    // ========================

    /**
     * Returns the last deleted interval in days.
     * Default is 100000 (forever).
     */
    public int getLastDeletedInterval() {
        // 100000 days is used as the "forever" value, the same number that isDeletedForeverOption
        // checks for.
        return prefs.getInt("last_deleted_interval", 100000);
    }

    public void setDeleteInterval(int intervalDays) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_deleted_interval", intervalDays);
        editor.apply();
    }

    // ========================
    // Video Deleted Interval
    // ========================

    /**
     * Returns the last video deleted interval in days.
     * Default is 100000 (forever).
     */
    public int getLastVideoDeletedInterval() {
        return prefs.getInt("last_video_deleted_interval", 100000);
    }

    public void setLastVideoDeletedInterval(int intervalDays) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_video_deleted_interval", intervalDays);
        editor.apply();
    }

    // ========================
    // Interval Checks - Added
    // ========================

    public boolean isAddedSixMonths() {
        // Each check tests for an exact stored value. A custom value such as 45 makes every added
        // check return false.
        return 180 == getLastAddedInterval();
    }

    public boolean isAddedOneMonth() {
        return 30 == getLastAddedInterval();
    }

    public boolean isAddedOneWeek() {
        return 7 == getLastAddedInterval();
    }

    public boolean isAddedThreeMonths() {
        return 90 == getLastAddedInterval();
    }

    public boolean isAddedForever() {
        // The "forever" preset is the same 100000 value used as the default for the two deleted
        // intervals.
        return 100000 == getLastAddedInterval();
    }

    public boolean isAddedOneYear() {
        return 365 == getLastAddedInterval();
    }

    public boolean isAddedOneDay() {
        return 1 == getLastAddedInterval();
    }

    // ========================
    // Interval Checks - Deleted
    // ========================

    public boolean isDeletedOneDay() {
        // The deleted presets are 1, 2, 7 and 100000. Any other stored value matches none of them.
        return 1 == getLastDeletedInterval();
    }

    public boolean isDeletedTwoDays() {
        return 2 == getLastDeletedInterval();
    }

    public boolean isDeletedOneWeek() {
        return 7 == getLastDeletedInterval();
    }

    public boolean isDeletedForeverOption() {
        return 100000 == getLastDeletedInterval();
    }

    // ========================
    // Interval Checks - Video Deleted
    // ========================

    public boolean isVideoDeletedTwoDays() {
        // The video-deleted checks use the same preset values as the deleted checks, but they read
        // their own key.
        return 2 == getLastVideoDeletedInterval();
    }

    public boolean isVideoDeletedOneWeek() {
        return 7 == getLastVideoDeletedInterval();
    }

    public boolean isVideoDeletedForever() {
        return 100000 == getLastVideoDeletedInterval();
    }

    public boolean isVideoDeletedOneDay() {
        return 1 == getLastVideoDeletedInterval();
    }

    // ========================
    // Custom Interval Flag
    // ========================

    public final void setPlaylistIntervalCustom(boolean custom) {
        SharedPreferences.Editor editor = prefs.edit();
        // This flag only affects the two label methods. The stored interval and the cutoff
        // calculations ignore it.
        editor.putBoolean("PLAYLIST_INTERVAL_CUSTOM", custom);
        editor.apply();
    }

    public final boolean isPlaylistIntervalCustom() {
        // When the flag has never been written, intervals are shown as presets.
        return prefs.getBoolean("PLAYLIST_INTERVAL_CUSTOM", false);
    }

    // ========================
    // UI Helper Methods
    // ========================

    /**
     * Returns a localized label for the current added interval.
     */
    public String getAddedIntervalLabel(Context context) {
        int interval = getLastAddedInterval();

        // With the custom flag set, even a preset value such as 7 is shown as the bare number "7".
        if (isPlaylistIntervalCustom()) {
            // Custom intervals display the number directly
            return String.valueOf(interval);
        }

        // 365 has no case here, so it reaches the default branch and is shown as "365".
        switch (interval) {
            case 1:
                return context.getString(R.string.today);
            case 7:
                return context.getString(R.string.this_week);
            case 30:
                return context.getString(R.string.this_month);
            case 90:
                return context.getString(R.string.past_3_month);
            case 180:
                return context.getString(R.string.past_6_month);
            case 100000:
                return context.getString(R.string.forever);
            default:
                return String.valueOf(interval);
        }
    }

    /**
     * Returns a localized track limit label.
     */
    public String getTrackLimitLabel(Context context) {
        if (isPlaylistIntervalCustom()) {
            String intervalText;
            StringBuilder sb = new StringBuilder();
            int interval = getLastAddedInterval();
            // For example, interval 10 builds custom + " 10 " + days. Interval 1, and also 0 or a
            // negative value, takes the singular day string.
            sb.append(context.getString(R.string.custom))
                    .append(" ")
                    .append(interval)
                    .append(" ")
                    .append(interval > 1
                            ? context.getString(R.string.days)
                            : context.getString(R.string.day));
            intervalText = sb.toString();
            // The built text is placed into the track_limit_format resource using the default
            // locale.
            return String.format(context.getString(R.string.track_limit_format), intervalText);
        }

        int interval = getLastAddedInterval();
        String intervalText;

        switch (interval) {
            case 1:
                intervalText = context.getString(R.string.today);
                break;
            case 7:
                intervalText = context.getString(R.string.this_week);
                break;
            case 30:
                intervalText = context.getString(R.string.this_month);
                break;
            case 90:
                intervalText = context.getString(R.string.past_3_month);
                break;
            case 180:
                intervalText = context.getString(R.string.past_6_month);
                break;
            case 365:
                intervalText = context.getString(R.string.this_year);
                break;
            case 100000:
                intervalText = context.getString(R.string.forever);
                break;
            default:
                // Without the custom flag, a value that is not a preset shows only the custom
                // label, with no number.
                intervalText = context.getString(R.string.custom);
                break;
        }
        return String.format(context.getString(R.string.track_limit_format), intervalText);
    }

    // ========================
    // Cutoff Time Calculations
    // ========================

    public long getLastAddedTime() {
        // Returns the same value as getAddedCutoffTime.
        return getAddedCutoffTime();
    }

    /**
     * Calculates the cutoff time for added tracks.
     * Returns the timestamp in seconds since epoch.
     */
    public long getAddedCutoffTime() {
        // The cutoff is local midnight today minus the interval in days. At 10:00 with interval 7,
        // it is now − 36000 − 604800 seconds.
        TimeOfDayClock clock = new TimeOfDayClock();
        int interval = getLastAddedInterval();

        if (interval == 1) {
            // One day is mapped to 0, so the "today" preset starts at today's midnight instead of
            // yesterday's. A stored 0 gives the same result.
            interval = 0;
        }

        long secondsSinceMidnight = clock.millisSinceMidnight() / 1000;
        // The long literals make the multiplication use long arithmetic, so 100000 days
        // (8,640,000,000 seconds) does not overflow int.
        long intervalSeconds = interval * 24L * 60L * 60L;

        // Both terms are truncated to whole seconds, so the result is an epoch time in seconds,
        // not milliseconds.
        return ((System.currentTimeMillis() / 1000) - (secondsSinceMidnight + intervalSeconds));
    }

    /**
     * Calculates the cutoff time for the video deleted interval.
     * Returns the timestamp in seconds since epoch.
     */
    public long getVideoDeletedCutoffTime() {
        TimeOfDayClock clock = new TimeOfDayClock();
        // Uses the same midnight-based formula as the added cutoff, but reads the video-deleted
        // interval.
        int interval = getLastVideoDeletedInterval();

        if (interval == 1) {
            interval = 0;
        }

        long secondsSinceMidnight = clock.millisSinceMidnight() / 1000;
        long intervalSeconds = interval * 24L * 60L * 60L;

        return ((System.currentTimeMillis() / 1000) - (secondsSinceMidnight + intervalSeconds));
    }

    /**
     * Calculates the cutoff time for the deleted interval.
     * Returns the timestamp in seconds since epoch.
     */
    public long getDeletedCutoffTime() {
        TimeOfDayClock clock = new TimeOfDayClock();
        // Uses the same formula again, with the deleted interval. With the default 100000 the
        // cutoff lies about 273 years back, so almost everything passes the filter.
        int interval = getLastDeletedInterval();

        if (interval == 1) {
            interval = 0;
        }

        long secondsSinceMidnight = clock.millisSinceMidnight() / 1000;
        long intervalSeconds = interval * 24L * 60L * 60L;

        return ((System.currentTimeMillis() / 1000) - (secondsSinceMidnight + intervalSeconds));
    }

    // ========================
    // Settings
    // ========================

    /**
     * Whether to clear notification when user quits the app.
     * Default is false.
     */
    public boolean isClearNotificationWhenQuit() {
        // When the key has never been written, this returns false.
        return prefs.getBoolean("clear_notification_when_quit", false);
    }

    /**
     * Sets whether to clear notification when user quits the app.
     */
    public void setClearNotificationWhenQuit(boolean clear) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("clear_notification_when_quit", clear);
        editor.apply();
    }

    // ========================
    // General Settings
    // ========================

    /**
     * Whether the notification is colored.
     * Default is true.
     */
    public final boolean isColoredNotification() {
        // When the key has never been written, this returns true, unlike the classic-notification
        // flag below.
        return prefs.getBoolean("colored_notification", true);
    }

    /**
     * Whether to use the classic notification.
     * Default is false.
     */
    public final boolean isClassicNotification() {
        return prefs.getBoolean("classic_notification", false);
    }

    /**
     * Whether audio ducking is enabled.
     */
    public final boolean isAudioDucking() {
        // Defaults to true when the key is absent.
        return prefs.getBoolean("audio_ducking", true);
    }

    /**
     * Whether to show blurred album art.
     */
    public final boolean isBlurredAlbumArt() {
        return prefs.getBoolean("blurred_album_art", false);
    }

    /**
     * Whether to show album art on lockscreen.
     */
    public final boolean isAlbumArtOnLockscreen() {
        // Defaults to true when the key is absent. No setter here writes this key or the flags
        // above, so their values come from elsewhere or stay at the default.
        return prefs.getBoolean("album_art_on_lockscreen", true);
    }
}
