package com.obralix.music.ui.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obralix.music.StartApp;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.utils.DeviceUtils;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import audio.equalizer.EqualizerController;

/**
 * From the player: the equalizer switch turns the player's equalizer on, and its band sliders, presets, bass and
 * virtualizer knobs change the sound; a 15 minute sleep timer stops the music, and the notification tells when.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceBassBoost.class, StartApp.DeviceVirtualizer.class,
        StartApp.DeviceEqualizer.class},
        qualifiers = "w411dp-h891dp")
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
        EqualizerController eq = MusicPlayer.getEqualizerSession();
        assertNotNull(eq);

        // each control on screen at a usable size; a tap near the top of the first band raises it
        ViewGroup bands = host.top().findViewById(R.id.ll_band_container);
        assertEquals(5, bands.getChildCount());
        View band = bands.getChildAt(0).findViewById(R.id.eq_seekbar);
        View bass = host.top().findViewById(R.id.controllerBass);
        View virtualizer = host.top().findViewById(R.id.controllerVirtualizer);
        for (View v : new View[]{band, bass, virtualizer, host.top().findViewById(R.id.tab_eq_profiles)}) {
            Rect r = new Rect();
            assertTrue(String.valueOf(v), v.getGlobalVisibleRect(r) && r.width() >= 48 && r.height() >= 48);
        }
        touch(band, band.getWidth() / 2f, 5);
        assertEquals(1500, eq.getBandLevels()[0]);
        AudioLibraryFixture.tap(host, "Rock");   // the third of the device's presets sets the bands to its levels
        assertEquals(2, eq.getCurrentPreset());
        assertEquals(500, eq.getBandLevels()[0]);
        // the knobs turned clockwise from the top to the right: six steps up from the lowest
        host.step("drag:controllerBass@50,20=85,50");
        assertEquals(7 * 1000 / 19, eq.getBassBoostStrength());
        host.step("drag:controllerVirtualizer@50,20=85,50");
        assertEquals(7 * 1000 / 19, eq.getVirtualizerStrength());
        String screen = host.screen();
        assertTrue(screen, screen.contains("#tv_center_frequency \"910Hz\"") && screen.contains("#tv_cur_band_level \"5\"")
                && screen.contains("#controllerBass 7"));
        host.step("back");

        AudioLibraryFixture.tap(host, "bt_timer");
        AudioLibraryFixture.tap(host, "rb_15m");
        AudioLibraryFixture.tap(host, "Confirm");
        long end = MusicPlayer.getSleepTimerEnd();   // the timer's end
        assertTrue(end > 0);
        String toast = host.screen();
        assertTrue(toast, toast.contains("15:00 left, the music stops at " + DeviceUtils.formatTime(end)));
        assertTrue(MusicPlayer.isPlayingAudio());
        host.step("wait:" + (15 * 60_000 + 1000));
        assertFalse(MusicPlayer.isPlayingAudio());
        assertTrue(MusicPlayer.isSleepTimerFired());   // stopped by the timer
        String stopped = DeviceUtils.formatTime(end) + " stopped by the sleep timer";
        for (int i = 0; i < 50 && !host.shade().contains(stopped); i++) {   // the notification tells when
            Thread.sleep(100);
            host.step("wait:100");
        }
        assertTrue(host.shade(), host.shade().contains(stopped));
    }

    /** A finger on the view: down at the first point, moved through the others, up at the last (the view's coordinates). */
    private void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        host.settle();
    }
}
