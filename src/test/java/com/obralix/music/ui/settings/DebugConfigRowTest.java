/*
 * Opens the settings tab and checks that the remote-config row is visible when
 * DebugFlags.DEBUG_ENABLED is true and gone when it is false.
 */
package com.obralix.music.ui.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obralix.music.StartApp;
import com.toh.mp3.music.player.R;

import app.config.DebugFlags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The debug config row (TestConfigFragment) is shown only when the build's debug flag is on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class DebugConfigRowTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void remoteConfigRowFollowsDebugFlag() {
        host = SettingsScreen.open();
        View row = host.top().findViewById(R.id.ll_setting_remote_config);
        // The expected value comes from the same flag, so the test holds in builds with the flag
        // on or off. It fails only when the row's visibility does not follow the flag.
        assertEquals(DebugFlags.DEBUG_ENABLED ? View.VISIBLE : View.GONE, row.getVisibility());
    }
}
