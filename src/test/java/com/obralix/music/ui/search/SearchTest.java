package com.obralix.music.ui.search;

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

/** Searching the songs finds a title; the type filter widens the search to albums too, or turns it to folders. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SearchTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    /** The search screen's result list in the screen dump. */
    private static String results(String screen) {
        int at = screen.lastIndexOf("#rv_items");
        return at < 0 ? "" : screen.substring(at);
    }

    @Test
    public void findsSongsThenAllTypes() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "iv_search");
        host.step("type:et_search=light");
        host.until(() -> results(host.screen()).contains("Morning Light"));   // the typed text reaches the search after a 300 ms pause of typing
        String results = results(host.screen());
        assertTrue(results, results.contains("Morning Light") && !results.contains("River Song"));
        // all types: "city" matches no title, only the album, whose section comes open
        AudioLibraryFixture.tap(host, "ll_search_type");
        AudioLibraryFixture.tap(host, "All");
        host.step("type:et_search=city");
        host.until(() -> results(host.screen()).contains("City Lights"));
        results = results(host.screen());
        assertTrue(results, results.contains("\"Albums\"") && results.contains("City Lights") && !results.contains("Night Drive"));
    }

    @Test
    public void findsAFolderBeforeTheFoldersTabWasOpened() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "iv_search");
        AudioLibraryFixture.tap(host, "ll_search_type");
        AudioLibraryFixture.tap(host, "item_folders_type");
        host.step("type:et_search=sun");
        host.until(() -> results(host.screen()).contains("Sunrise"));
        String results = results(host.screen());
        assertTrue(results, results.contains("Sunrise") && results.contains("2 Songs") && !results.contains("Nightfall"));
    }
}
