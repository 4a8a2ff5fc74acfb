/*
 * Covers two flows through the theme screens. The first opens Change theme from the More tab,
 * clicks a colour row of the theme list, picks an accent and saves. It then checks that the main
 * screen is back, with the picked theme as current, its background in the theme's start colour and
 * its accent changed. The second opens the player for a song, moves the player theme pager to a
 * locked theme and checks that Upgrade shows the upgrade container over more than half of the
 * window.
 */
package com.obralix.music.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.player.player_theme_manager.PlayerThemeManagerActivity;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Settings > Change theme: a background colour and an accent are picked and saved; the main screen takes them. The
 * player's themes: Upgrade, from a locked one, shows the upgrade screen over the themes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class ThemeChangeTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void pickedThemeRecoloursMainScreen() {
        // A fresh host launched with no intent; the 1.5 s wait lets the More tab come up before
        // its row is tapped.
        host = new StartApp.Host(true);
        host.launch(null);
        host.step("tap:tv_tab_more");
        host.step("wait:1500");
        host.step("tap:Change theme");
        Activity manager = host.top();
        assertTrue(String.valueOf(manager), manager instanceof ThemeManagementActivity);
        // Read before any change, so the end of the test can show that saving changed the accent.
        int accentBefore = MusicUtils.getThemeColor(manager, R.attr.home_accent_color);

        RecyclerView themes = manager.findViewById(R.id.rv_themes_img);
        // The adapter position is the start of section 1 plus 2; that row must be a colour row for
        // the Theme cast below to hold.
        int colourRow = ((com.obralix.music.ui.theme.adapter.ThemeAdapter) themes.getAdapter()).getSectionOffset(1) + 2;
        themes.scrollToPosition(colourRow);   // a colour row, which the screen tells from the pictures by its colour only
        host.settle();
        // A view holder exists only for a laid-out row, which the scroll and settle above provide.
        themes.findViewHolderForAdapterPosition(colourRow).itemView.performClick();
        host.settle();
        ThemeItem picked = ((ThemeManagementActivity) manager).getSelected();
        // The selection must be a Theme, the type that the colour checks below cast to.
        assertTrue(picked instanceof Theme);
        host.step("tap:v_accent#4");
        host.step("tap:iv_bt_accept");

        Activity main = host.top();
        assertTrue(String.valueOf(main), main instanceof AbsMainActivity);
        assertEquals(picked, ThemeControl.getInstance().getCurrentThemeInfo());
        Theme theme = (Theme) picked;
        Drawable bg = main.findViewById(R.id.main_screen).getBackground();
        assertTrue(String.valueOf(bg), bg instanceof ColorDrawable);
        // The background must be a plain ColorDrawable holding exactly the theme's start colour.
        assertEquals(ContextCompat.getColor(main, theme.startColor), ((ColorDrawable) bg).getColor());
        assertNotEquals(accentBefore, MusicUtils.getThemeColor(main, R.attr.home_accent_color));
    }

    @Test
    public void upgradeFromLockedPlayerThemeShowsOverScreen() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.tap(host, "Blue Avenue");
        AudioLibraryFixture.tap(host, "tab_song");
        AudioLibraryFixture.tap(host, "btn_change_theme");
        Activity themes = host.top();
        assertTrue(String.valueOf(themes), themes instanceof PlayerThemeManagerActivity);
        // Swiping left moves to the next theme, and the test relies on that theme being a paid
        // one.
        host.step("swipe:left");   // the next theme, a paid one
        AudioLibraryFixture.tap(host, "ivPreview");
        AudioLibraryFixture.tap(host, "Upgrade");
        View upgrade = themes.findViewById(R.id.container_upgrade);
        Rect shown = new Rect();
        assertTrue(host.screen(), upgrade != null && upgrade.isShown() && upgrade.getGlobalVisibleRect(shown));
        // Taller than half the window, so the panel covers the themes rather than sitting in a
        // corner.
        assertTrue(shown.toString(), shown.height() > themes.getWindow().getDecorView().getHeight() / 2);
    }
}
