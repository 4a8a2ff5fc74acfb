/*
 * Opens the settings screen, taps its YouTube music row and checks the screen that comes up. It
 * must be a YoutubeActivity, its web view's last loaded address must be the YouTube Music page,
 * and its progress bar must be gone. The web view is read through Robolectric's shadow, which
 * records the URL passed to it.
 */
package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.obralix.music.StartApp;
import com.obralix.music.ui.video.youtube.YoutubeActivity;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Settings > YouTube music opens the YouTube screen, which loads the YouTube Music page; its progress bar goes when the page has loaded. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceWebView.class}, qualifiers = "w411dp-h891dp")
public class YoutubeScreenTest {
    // Set by the test and closed after it; it stays null if opening fails, which is why close
    // checks for null.
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void youtubeMusicRowLoadsItsPage() {
        host = SettingsScreen.open();
        SettingsScreen.tapRow(host, "YouTube music");
        Activity a = host.top();
        // The message names the activity on top when it is not the YouTube screen.
        assertTrue(String.valueOf(a), a instanceof YoutubeActivity);
        WebView web = a.findViewById(R.id.webView);
        assertEquals("https://music.youtube.com/", shadowOf(web).getLastLoadedUrl());
        // GONE rather than INVISIBLE: once loading has finished, the bar must be out of the
        // layout, not just hidden.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
    }
}
