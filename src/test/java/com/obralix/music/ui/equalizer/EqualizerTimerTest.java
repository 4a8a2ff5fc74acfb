package com.obralix.music.ui.equalizer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import audio.equalizer.EqualizerController;

/** From the player: the equalizer switch turns the player's equalizer on; a 15 minute sleep timer stops the music. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceBassBoost.class, StartApp.DeviceVirtualizer.class},
        qualifiers = "w411dp-h891dp", instrumentedPackages = "com.obralix.music.services.music")   // the service's wall clock follows the device's
public class EqualizerTimerTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void equalizerAndSleepTimerApply() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "Night Drive");
        AudioLibraryFixture.tap(host, "tab_song");   // the song's tap opens the player, on its lyrics page

        AudioLibraryFixture.tap(host, "bt_sound_effect");
        assertTrue(host.top() instanceof ActivityEqualizer);
        AudioLibraryFixture.tap(host, "sw_onoff_eq");
        assertTrue(EqualizerController.isEnabled(host.top()));
        EqualizerController eq = MusicPlayer.getPlaybackSession();
        assertNotNull(eq);
        host.step("back");

        AudioLibraryFixture.tap(host, "bt_timer");
        AudioLibraryFixture.tap(host, "rb_15m");
        AudioLibraryFixture.tap(host, "Confirm");
        assertTrue(MusicPlayer.getPosition() > 0);   // the timer's end
        assertTrue(MusicPlayer.isPlayingAudio());
        host.step("wait:" + (15 * 60_000 + 1000));
        assertFalse(MusicPlayer.isPlayingAudio());
        assertTrue(MusicPlayer.isMediaReady());   // stopped by the timer
    }
}
