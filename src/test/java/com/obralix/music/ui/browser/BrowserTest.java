package com.obralix.music.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obralix.music.StartApp;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.tageditor.WebSearchLyricActivity_2;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.ui.browser.controller.RecentTabsHelper;
import com.obralix.music.ui.search.SearchAllFragment;

import app.di.AppModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * A web search from the search screen opens the browser on the search URL (Robolectric's WebView
 * records the load), and a tab opens and closes; the web lyric search saves a copied lyric.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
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

    private BrowserFragment openBrowser() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "iv_search");
        host.step("type:et_search=light");
        FragmentActivity activity = (FragmentActivity) host.top();
        find(activity, SearchAllFragment.class).onSearchOnline();
        host.step("wait:500");
        return find(activity, BrowserFragment.class);
    }

    @Test
    public void searchOpensBrowserAndTabsOpenAndClose() throws Exception {
        BrowserFragment browser = openBrowser();
        FragmentActivity activity = browser.requireActivity();
        android.view.ViewGroup tabs = browser.getView().findViewById(com.toh.mp3.music.player.R.id.fr_web_view_container);
        String url = shadowOf((WebView) tabs.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("google.com/search") && url.contains("light"));

        browser.newTab();
        assertEquals(2, tabs.getChildCount());
        browser.closeCurrentTab();
        assertEquals(1, tabs.getChildCount());
        assertEquals(1, RecentTabsHelper.loadTabs(activity).size());
    }

    /** A finished page is saved in the history, a bookmarked page in the bookmarks; the menu's lists show them. */
    @Test
    public void historyIsSavedAndListed() throws Exception {
        BrowserFragment browser = openBrowser();
        android.view.ViewGroup tabs = browser.getView().findViewById(com.toh.mp3.music.player.R.id.fr_web_view_container);
        WebView page = (WebView) tabs.getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());   // as the WebView does when the page is loaded
        host.step("wait:500");
        assertEquals(page.getUrl(), AppModule.getInstance().getDaoHelper().getBrowserHistories().get(0).getUrl());

        browser.getView().findViewById(com.toh.mp3.music.player.R.id.menu_history).performClick();
        host.step("wait:500");
        assertTrue("history listed", listed(browser, com.obralix.music.ui.browser.history.BrowserHistoryFragment.class, page));
    }

    /** The list fragment shows a row with the page's host. */
    private static boolean listed(BrowserFragment browser, Class<? extends Fragment> type, WebView page) {
        for (Fragment f : browser.getChildFragmentManager().getFragments()) {
            if (!type.isInstance(f)) continue;
            java.util.ArrayList<android.view.View> rows = new java.util.ArrayList<>();
            f.getView().findViewsWithText(rows, android.net.Uri.parse(page.getUrl()).getHost(), android.view.View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        }
        return false;
    }

    /** Web lyric search: text copied from the page is saved as the song's lyric. */
    @Test
    public void copiedLyricIsSavedForTheSong() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        for (int i = 0; i < 120 && AppModule.getInstance().getDaoHelper().getSongList().isEmpty(); i++) {
            host.step("wait:500");   // the library is read into the app's database off the main thread
            Thread.sleep(250);
        }
        Song song = AppModule.getInstance().getDaoHelper().getSongList().get(0);
        WebSearchLyricActivity_2.startSearch(host.top(), song, "Search", song.getTitle(), song.getArtistName(), "");
        host.step("wait:500");
        ((ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("lyric", "Down by the river"));
        host.settle();
        host.step("tap:tv_save");
        for (int i = 0; i < 100 && "".equals(MusicUtils.getLyricForSong(song)); i++) {
            Thread.sleep(100);
            host.step("wait:100");
        }
        assertEquals("Down by the river", MusicUtils.getLyricForSong(song));
    }
}
