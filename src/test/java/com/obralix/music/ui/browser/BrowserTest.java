package com.obralix.music.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.ui.browser.controller.RecentTabsHelper;
import com.obralix.music.ui.search.SearchAllFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Pending until BaseApplication/BaseFragment and the browser enter the build: a web search from
 * the search screen opens the browser on the search URL (Robolectric's WebView records the load),
 * and a tab opens and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class BrowserTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void searchOpensBrowserAndTabsOpenAndClose() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "iv_search");
        host.step("type:et_search=light");
        FragmentActivity activity = (FragmentActivity) host.top();
        find(activity, SearchAllFragment.class).onSearchOnline();
        host.step("wait:500");

        BrowserFragment browser = find(activity, BrowserFragment.class);
        android.view.ViewGroup tabs = browser.getView().findViewById(com.toh.mp3.music.player.R.id.fr_web_view_container);
        String url = shadowOf((WebView) tabs.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("google.com/search") && url.contains("light"));

        browser.newTab();
        assertEquals(2, tabs.getChildCount());
        browser.closeCurrentTab();
        assertEquals(1, tabs.getChildCount());
        assertEquals(1, RecentTabsHelper.loadTabs(activity).size());
    }
}
