/*
 * Writes a blank 300 by 600 PNG into the fixture's media folder, then walks Change theme's
 * add-photo path: the intro, the picker answering with that file, the crop screen and the effect
 * screen. On the effect screen it checks the preview's layout, sets blur by a tap and alpha in
 * code, saves, and reads both values back from preferences. Selecting the custom theme and
 * accepting again must leave the main screen with a custom theme whose background is a Glide
 * bitmap.
 */
package com.obralix.music.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jaygoo.widget.RangeSeekBar;
import com.obralix.music.StartApp;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.ui.main.AbsMainActivity;
import com.toh.mp3.music.player.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Change theme > add a photo: picked, cropped, given an effect (alpha and blur bars beside the preview) and saved; the main screen shows it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class WallpaperEffectTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void wallpaperWithEffectShowsOnMainScreen() throws Exception {
        // The photo goes into the fixture's media folder, so the pick step can find it by name.
        File photo = new File(com.obralix.music.ui.AudioLibraryFixture.createMediaFolder(), "photo.png");
        ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        host = new StartApp.Host(true);
        host.launch(null);
        host.step("tap:tv_tab_more");
        host.step("wait:1500");
        host.step("tap:Change theme");
        Activity manager = host.top();
        host.step("tap:ivAddIcon");
        host.step("tap:OK, got it");
        host.step("pick:photo.png");   // the system's photo picker answers with the picture
        // The OK label is read from the platform's resources, so the tap matches the crop screen's
        // button in the running locale.
        host.step("tap:" + manager.getString(android.R.string.ok));   // the crop screen
        assertTrue(String.valueOf(host.top()), host.top() instanceof ActivityCustomWallEffect_2);
        String screen = host.screen();   // both bars and the preview show
        assertTrue(screen, screen.contains("#sb_alpha_vertical") && screen.contains("#sb_blur_vertical") && screen.contains("#fl_preview_root_container"));
        Activity effect = host.top();
        ImageView picture = effect.findViewById(R.id.iv_main_bg), save = effect.findViewById(R.id.iv_bt_accept);
        // The drawable stays null until decoding ends, so the test polls for it.
        host.until(() -> picture.getDrawable() != null);   // decoded off the main thread
        // frame holds the preview's visible rectangle; r is reused for the picture and then for
        // each overlay.
        Rect frame = new Rect(), r = new Rect();   // the picture fills the preview, the lists and the player bar lie over it
        effect.findViewById(R.id.fl_preview_root_container).getGlobalVisibleRect(frame);
        // The picture's visible rectangle must equal the preview's exactly, and the save button
        // must already have its image.
        assertTrue(picture.getGlobalVisibleRect(r) && r.equals(frame) && save.getDrawable() != null);
        // Each overlay must be shown and lie wholly inside the preview frame.
        for (int id : new int[]{R.id.rv_theme_prev_tabs, R.id.txt_search_title, R.id.preview_rv_list_song, R.id.ll_player_main}) {
            assertTrue(effect.findViewById(id).getGlobalVisibleRect(r) && frame.contains(r));
        }
        // The stored blur of 50 is checked below.
        host.step("tap:sb_blur_vertical");   // the middle of the blur bar
        ((RangeSeekBar) host.top().findViewById(R.id.sb_alpha_vertical)).setProgress(51);   // the user drags the slider
        host.step("tap:iv_bt_accept");
        // Saving returns to the same theme manager instance, not a new one.
        assertTrue(String.valueOf(host.top()), host.top() == manager);
        // Alpha 51 comes from the setProgress call and blur 50 from the tap on the bar's middle.
        assertEquals(51, PreferenceHelper.getCusThemeEffAlpha(manager));
        assertEquals(50, PreferenceHelper.getCusThemeEffBlur(manager));
        // Tapping the custom theme's art selects it; the accept that follows applies it.
        host.step("tap:iv_item_theme_art");
        assertTrue(((ThemeManagementActivity) manager).getSelected() instanceof ThemeCustom);
        host.step("tap:iv_bt_accept");

        Activity main = host.top();
        assertTrue(String.valueOf(main), main instanceof AbsMainActivity);
        // The current theme is read from the shared ThemeControl instance, not from the activity.
        assertTrue(ThemeControl.getInstance().getCurrentThemeInfo() instanceof ThemeCustom);
        ImageView bg = main.findViewById(R.id.iv_main_bg_theme);
        assertTrue(String.valueOf(bg.getDrawable()), bg.getDrawable() instanceof GlideBitmapDrawable);   // the picture, not the placeholder
    }
}
