package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obralix.music.StartApp;
import com.obralix.music.data.local.preference.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Settings rows change what the player reads: a switch, the hide-short-songs, audio-focus and ignore-size dialogs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SettingsTabTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void rowsChangeWhatThePlayerReads() {
        host = SettingsScreen.open();
        Context c = RuntimeEnvironment.getApplication();

        boolean gapless = PreferenceHelper.getGaplessPlay(c);
        SettingsScreen.tapRow(host, "Gapless playback");
        assertEquals(!gapless, PreferenceHelper.getGaplessPlay(c));

        SettingsScreen.tapRow(host, "Hide short songs");
        host.step("tap:10 seconds");
        host.step("tap:Confirm");
        assertTrue(PreferenceHelper.getOnOffHideSong(c));
        assertEquals(10_000L, PreferenceHelper.getDurationHideSong(c));

        SettingsScreen.tapRow(host, "Audio focus level");
        host.step("tap:rd_3");
        host.step("tap:Confirm");
        assertEquals(3, PreferenceHelper.getAudioFocusLevels(c));

        boolean detach = PreferenceHelper.getOnOffMusicHeadphoneDetach(c);
        SettingsScreen.tapRow(host, "Pause music when headphones are unplugged");
        assertFalse(detach == PreferenceHelper.getOnOffMusicHeadphoneDetach(c));
    }

    @Test
    public void ignoreSmallSongsDialogSetsScanSize() {
        host = SettingsScreen.open();
        Context c = RuntimeEnvironment.getApplication();
        SettingsScreen.tapRow(host, "Scan music");
        host.step("tap:tvOtherSize");
        host.step("tap:rd_option_3");
        host.step("tap:Confirm");
        assertTrue(PreferenceHelper.getOnOffIgnoreSongBySizeWhenScan(c));
        assertEquals(100 * 1024L, PreferenceHelper.getSizeIgnoreSongWhenScan(c));
    }
}
