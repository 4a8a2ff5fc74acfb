package com.obralix.music.ui.folder;

import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The folders tab lists both folders; a folder opens its songs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class FoldersTabTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void listsFoldersAndOpensOne() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Folders");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Sunrise") && screen.contains("Nightfall"));
        AudioLibraryFixture.tap(host, "Sunrise");
        screen = AudioLibraryFixture.detail(host.screen());
        assertTrue(screen, screen.contains("Morning Light") && screen.contains("River Song") && !screen.contains("Blue Avenue"));
    }
}
