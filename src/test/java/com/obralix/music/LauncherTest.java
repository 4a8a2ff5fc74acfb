package com.obralix.music;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obralix.ads.AdsConfig;
import com.obralix.ads.AdsModule;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.AudioLibraryFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The program starts as the start command starts it: Application and launcher activity from the manifest. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class LauncherTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void launcherActivityStartsAndBackAsksBeforeExit() throws Exception {
        AudioLibraryFixture.createMediaFolder();
        host = new StartApp.Host(true);
        Activity launcher = host.launch(null);
        assertNotNull("no launcher activity shown", launcher);
        assertFalse(launcher.isFinishing());
        host.step("back");
        String screen = AudioLibraryFixture.waitFor(host, "#tv_exit_yes");
        assertTrue(screen, screen.contains("#tv_exit_yes") && !launcher.isFinishing());
    }

    /** Without storage access the main screen asks for it; once allowed, its bar goes, the library loads and the mini player shows. */
    @Test
    public void storageAccessAskedThenLibraryLoads() throws Exception {
        storageAccessAskedThenLibraryLoads(false);
    }

    /** The same when the first dialog is denied and the bar's Grant then allows it: the mini player's first song plays. */
    @Test
    public void storageDeniedThenGrantedFromBar() throws Exception {
        storageAccessAskedThenLibraryLoads(true);
    }

    private void storageAccessAskedThenLibraryLoads(boolean denyFirst) throws Exception {
        AudioLibraryFixture.createMediaFolder();
        ReflectionHelpers.setStaticField(app.di.AppModule.class, "instance", null);   // a new process: an empty song table
        host = new StartApp.Host(false);
        host.launch(null);
        String screen = host.screen();
        assertTrue(screen, screen.contains("\"Grant\"") && screen.contains("system dialog"));
        if (denyFirst) {
            host.step("deny");
            AudioLibraryFixture.tap(host, "Grant");   // the bar asks again
        }
        host.step("allow");   // the system dialog, not the bar's Grant
        host.until(() -> !host.screen().contains("\"Grant\""));   // the bar slides out
        screen = AudioLibraryFixture.waitFor(host, "#fr_player_controls");
        assertTrue(screen, screen.contains("#tv_playing_song_title \"Blue Avenue\"") && !screen.contains("\"Grant\""));
        AudioLibraryFixture.tap(host, "iv_playing_play");
        host.until(MusicPlayer::isPlaying);
        assertTrue(MusicPlayer.isPlaying() && AudioLibraryFixture.playing("Blue Avenue"));
        AudioLibraryFixture.tap(host, "Songs");
        screen = AudioLibraryFixture.waitFor(host, "Morning Light");
        assertTrue(screen, screen.contains("Morning Light") && !screen.contains("\"Grant\""));
    }

    /** Offline the consent update fails (stubs/com/google/android/ump), so no ad of any kind is requested. */
    @Test
    public void noAdRequestedWithoutConsent() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Home");
        AudioLibraryFixture.waitFor(host, "Recently added");
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "tv_tab_more");
        host.step("wait:3000");
        assertNull(AdsModule.getInstance().getCurrentAd());   // the open-app ad
        // every request the ad network answers (here always "no fill") marks its ad id failed
        Map<String, Long> failed = ReflectionHelpers.getField(AdsConfig.getInstance(), "failedAdIds");
        assertTrue(String.valueOf(failed), failed.isEmpty());
    }
}
