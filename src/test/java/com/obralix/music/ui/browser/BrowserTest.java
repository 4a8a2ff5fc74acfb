package com.obralix.music.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obralix.music.StartApp;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.tageditor.WebSearchLyricActivity_2;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.ui.browser.bookmark.BrowserBookmarkFragment;
import com.obralix.music.ui.browser.controller.RecentTabsHelper;
import com.obralix.music.ui.browser.customView.MenuItem;
import com.obralix.music.ui.browser.tabs.RecentTabFragment;

import app.di.AppModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * A web search from the search screen opens the browser on the search URL (the start's WebView plays the
 * page's load); a typed address loads, back and forward move between the pages; the menu opens over the
 * page, its rows open and close tabs, bookmark, history and find in page; a download link goes to the
 * download manager; the web lyric search saves a copied lyric.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceWebView.class}, qualifiers = "w411dp-h891dp")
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
        host.step("tap:Search online");
        host.step("wait:500");
        return find((FragmentActivity) host.top(), BrowserFragment.class);
    }

    /** The shown tab's page. */
    private static WebView page(BrowserFragment browser) {
        ViewGroup tabs = browser.getView().findViewById(com.toh.mp3.music.player.R.id.fr_web_view_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) return (WebView) tabs.getChildAt(i);
        }
        return null;
    }

    /** Opens the menu with its button, as the user does, and taps the row. */
    private void menu(String row) {
        host.step("tap:action_more");
        host.step("wait:400");   // the menu slides in
        host.step("tap:" + row);
    }

    /** Shown and inside the screen (the closed menu lies beside it). */
    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** The rows of the tab list, once it is open. */
    private static int tabRows(BrowserFragment browser) {
        for (Fragment f : browser.getChildFragmentManager().getFragments()) {
            if (f instanceof RecentTabFragment && f.getView() != null) return ((ListView) f.getView()).getAdapter().getCount();
        }
        return -1;
    }

    /** The search shows the page under the address bar, which shows the page's URL. */
    @Test
    public void searchShowsThePageAndItsUrl() throws Exception {
        BrowserFragment browser = openBrowser();
        WebView page = page(browser);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("google.com/search") && url.contains("light"));
        TextView address = browser.getView().findViewById(com.toh.mp3.music.player.R.id.et_input_url);
        assertEquals(url, address.getText().toString());
        assertTrue("address bar shown", onScreen(address) && address.getHeight() > 0);
        View area = (View) page.getParent();
        assertTrue("the page fills the screen", area.getHeight() > browser.getView().getHeight() / 2);
    }

    /** An address typed and sent loads; back and forward move between the pages. */
    @Test
    public void typedAddressLoadsAndBackForwardMove() throws Exception {
        BrowserFragment browser = openBrowser();
        TextView address = browser.getView().findViewById(com.toh.mp3.music.player.R.id.et_input_url);
        String search = address.getText().toString();
        host.step("type:et_input_url=example.com");
        host.step("enter");
        assertEquals("http://example.com/", address.getText().toString());
        host.step("wait:300");   // the buttons follow the page a moment later
        host.step("tap:iv_browser_back");
        assertEquals(search, address.getText().toString());
        host.step("wait:300");
        host.step("tap:iv_browser_forward");
        assertEquals("http://example.com/", address.getText().toString());
    }

    /** The menu's button slides the menu in over the page; every row has a name. */
    @Test
    public void menuOpensWithNamedRows() throws Exception {
        BrowserFragment browser = openBrowser();
        View menu = browser.getView().findViewById(com.toh.mp3.music.player.R.id.fr_browser_menu);
        assertFalse("closed at first", onScreen(menu.findViewById(com.toh.mp3.music.player.R.id.menu_new_tab)));
        host.step("tap:action_more");
        host.step("wait:400");
        assertEquals(0f, menu.getTranslationX(), 0f);
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        for (int id : new int[]{com.toh.mp3.music.player.R.id.menu_new_tab, com.toh.mp3.music.player.R.id.menu_history,
                com.toh.mp3.music.player.R.id.menu_find_on_page, com.toh.mp3.music.player.R.id.menu_full_screen}) {
            MenuItem row = menu.findViewById(id);
            assertTrue("row shown", onScreen(row));
            TextView name = row.findViewById(com.toh.mp3.music.player.R.id.tv_menu_name);
            assertFalse("row named", name.getText().toString().isEmpty());
        }
        host.step("tap:view_outside_menu");
        host.step("wait:400");
        assertFalse("a tap beside it closes it", onScreen(menu.findViewById(com.toh.mp3.music.player.R.id.menu_new_tab)));
    }

    /** New tab and close tab from the menu change the tab list that the tab button opens. */
    @Test
    public void tabsOpenAndCloseFromTheMenu() throws Exception {
        BrowserFragment browser = openBrowser();
        FragmentActivity activity = browser.requireActivity();
        menu("menu_new_tab");
        host.step("tap:tv_tab_count");
        assertEquals(2, tabRows(browser));
        host.step("back");
        menu("menu_close_tab");
        host.step("tap:tv_tab_count");
        assertEquals(1, tabRows(browser));
        assertEquals(1, RecentTabsHelper.loadTabs(activity).size());
    }

    /** A finished page is saved in the history; the menu's history lists it. */
    @Test
    public void historyIsSavedAndListed() throws Exception {
        BrowserFragment browser = openBrowser();
        WebView page = page(browser);
        assertEquals(page.getUrl(), AppModule.getInstance().getDaoHelper().getBrowserHistories().get(0).getUrl());

        menu("menu_history");
        host.step("wait:500");
        assertTrue("history listed", listed(browser, com.obralix.music.ui.browser.history.BrowserHistoryFragment.class, page));
    }

    /** The bookmark button saves the page; the menu's bookmarks list it, and it can be removed there. */
    @Test
    public void bookmarkedPageIsListedAndRemoved() throws Exception {
        BrowserFragment browser = openBrowser();
        WebView page = page(browser);
        host.step("tap:iv_bookmark");
        assertEquals(page.getUrl(), AppModule.getInstance().getDaoHelper().getBookmarkWithUrl(page.getUrl()).getUrl());

        menu("menu_bookmark");
        host.step("wait:500");
        assertTrue("bookmark listed", listed(browser, BrowserBookmarkFragment.class, page));
        host.step("tap:iv_menu_more");
        host.step("tap:Delete bookmark");
        host.step("tap:md_buttonDefaultPositive");
        host.until(() -> AppModule.getInstance().getDaoHelper().getBookmarks().isEmpty());
        assertTrue(AppModule.getInstance().getDaoHelper().getBookmarks().isEmpty());
        assertFalse("bookmark gone from the list", listed(browser, BrowserBookmarkFragment.class, page));
    }

    /**
     * Find in page from the menu shows the find bar, with the page's match count; its close button hides it, and so
     * does Reload (the page starts again); a finished page's progress is 100.
     */
    @Test
    public void findInPageShowsItsBar() throws Exception {
        BrowserFragment browser = openBrowser();
        assertEquals(100, page(browser).getProgress());
        View bar = browser.getView().findViewById(com.toh.mp3.music.player.R.id.search_panel);
        menu("menu_find_on_page");
        assertTrue("find bar shown", onScreen(bar) && bar.getHeight() > 0);
        host.step("type:et_search=light");   // the offline page shows its address, the search for "light"
        TextView count = bar.findViewById(com.toh.mp3.music.player.R.id.tv_search_count);
        assertEquals("1/1", count.getText().toString());
        assertTrue(bar.findViewById(com.toh.mp3.music.player.R.id.searchFindNext).isEnabled());
        host.step("type:et_search=nothing like it");
        assertEquals("", count.getText().toString());
        assertFalse(bar.findViewById(com.toh.mp3.music.player.R.id.searchFindPrev).isEnabled());
        host.step("tap:searchClose");
        assertEquals(View.GONE, bar.getVisibility());
        menu("menu_find_on_page");
        menu("menu_reload_page");
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** An mp3's address goes to the download manager, into the Download folder. */
    @Test
    public void downloadLinkStartsADownload() throws Exception {
        BrowserFragment browser = openBrowser();
        host.step("type:et_input_url=https://example.com/music/tide.mp3");
        host.step("enter");
        DownloadManager manager = (DownloadManager) browser.requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        android.database.Cursor download = manager.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertEquals("https://example.com/music/tide.mp3", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
        String file = download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        assertTrue(file, file.endsWith("/Download/tide.mp3"));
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
