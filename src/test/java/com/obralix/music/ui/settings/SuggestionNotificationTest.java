package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.obralix.music.StartApp;
import com.obralix.music.data.notification.suggest.NotifyData;
import com.obralix.music.data.notification.suggest.SuggestMusicNotifications;
import com.obralix.music.services.music.MusicPlayer;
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
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

/**
 * Settings > Recommend music schedules a suggestion with the AlarmManager, exactly once exact alarms are allowed on the
 * system's screen; when the alarm goes off, it is posted and the next slot's is set; its tap plays.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SuggestionNotificationTest {
    private StartApp.Host host;

    @After
    public void close() {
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
        host.step("tap:Allow");   // the app asks for exact alarms: the system's Alarms & reminders screen
        host.step("allow");
        // turned off and on again, the suggestion is set exactly (an alarm clock), with no more asking
        SettingsScreen.tapRow(host, "Recommend music");
        SettingsScreen.tapRow(host, "Recommend music");
        assertFalse(host.screen(), host.screen().contains("alarms and reminders"));
        // the device's alarms hold it, as every context's AlarmManager sees them
        ShadowAlarmManager alarms = shadowOf(host.top().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm.getAlarmClockInfo());

        // the user leaves the app; the device's clock runs to the alarm, whose receiver reads the time of day it was set for
        host.close();
        long due = alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis() + 60_000;
        host.step("wait:" + due);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("SUGGEST_NOTIFICATION_CHANNEL", posted.get(0).getChannelId());
        // as it went off, the next slot's suggestion was set; it comes as the clock passes it
        alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        host.step("wait:" + (alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis() + 60_000));
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    /** The suggestion of songs loved but not played lately plays the songs of the play history. */
    @Test
    public void mostPlayedNotRecentSuggestionPlaysHistory() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "Night Drive");   // the play history: this song, its list queued
        assertEquals(4, MusicPlayer.getPlayingQueue().size());
        host.step("back");   // the player, then the app with Exit
        host.step("back");
        host.step("tap:tv_exit_yes");
        SuggestMusicNotifications.Companion.obtain(RuntimeEnvironment.getApplication()).show(new NotifyData(0, 0, 4));   // as the alarm posts it
        host.step("notify:loved but haven't played lately");
        for (int i = 0; i < 50 && MusicPlayer.getPlayingQueue().size() != 1; i++) {   // the songs load off the main thread
            Thread.sleep(100);
            host.step("wait:100");
        }
        assertEquals(1, MusicPlayer.getPlayingQueue().size());
        assertTrue(AudioLibraryFixture.playing("Night Drive"));
        assertTrue(MusicPlayer.isPlayingAudio());
    }
}
