package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Settings > Recommend music schedules a suggestion with the AlarmManager; when the alarm goes off, it is posted. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SuggestionNotificationTest {
    private StartApp.Host host;

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void close() {
        TimeZone.setDefault(zone);
        if (host != null) host.close();
    }

    @Test
    public void scheduledSuggestionPostsNotification() throws Exception {
        AudioLibraryFixture.createMediaFolder();
        host = SettingsScreen.open();
        Application app = RuntimeEnvironment.getApplication();
        SettingsScreen.tapRow(host, "Recommend music");
        host.step("tap:Allow");
        host.step("allow");
        // the activity's AlarmManager holds it (Robolectric keeps one manager per context)
        ShadowAlarmManager alarms = shadowOf(host.top().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);

        // the user leaves the app; the device clock reaches the alarm time (its zone moved so that
        // the app's wall clock reads the local time the alarm was set for) and the alarm goes off
        host.close();
        host.step("wait:1000");
        long day = 86_400_000L, shift = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() + 60_000;
        long offset = Math.floorMod(zone.getRawOffset() + shift + 12 * 3_600_000L, day) - 12 * 3_600_000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "device"));
        alarms.fireAlarm(alarm);
        host.settle();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("SUGGEST_NOTIFICATION_CHANNEL", posted.get(0).getChannelId());
    }
}
