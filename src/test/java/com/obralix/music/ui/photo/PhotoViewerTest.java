package com.obralix.music.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.customviews.viewpager3.widget.ViewPager3;
import com.obralix.music.StartApp;
import com.ortiz.touchview.TouchImageView;
import com.toh.mp3.music.player.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/**
 * The viewer opened from the Photo tab: it shows the tapped picture, keeps it after a favourite, sets it as the
 * wallpaper, zooms on double tap and deletes it; the Photo tab then keeps its date headers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the start's graphics: the wallpaper's picture is decoded
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceWallpaper.class}, qualifiers = "w411dp-h891dp")
public class PhotoViewerTest {
    @Test
    public void viewerZoomsAndDeletes() throws Exception {
        File media = PhotoMedia.folder();
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        host.step("wait:200");   // the start selects its first tab 100 ms in
        host.step("tap:tv_tab_photo");
        host.step("wait:1500");
        host.step("tap:iv_photo_avatar#2");   // "Today", beach, hill: the second picture
        assertTrue(host.screen(), host.top().getClass().getSimpleName().equals("PhotoDetailActivity"));
        assertTrue(shownPicture(host.top()), shownPicture(host.top()).endsWith("hill.png"));

        // a favourite reloads the viewer's list: the page keeps its picture
        host.step("tap:tv_favorites");
        host.until(() -> host.screen().contains("#tv_unfavorite"));
        host.step("wait:200");
        assertTrue(shownPicture(host.top()), shownPicture(host.top()).endsWith("hill.png"));

        // the picture becomes the device's wallpaper
        host.step("tap:action_more");
        host.step("tap:Set as wallpaper");
        String[] shown = {""};
        host.until(() -> (shown[0] = host.screen()).contains("toast: Wallpaper set"));   // decoded and set off the main thread
        assertTrue(shown[0], shown[0].contains("toast: Wallpaper set"));
        assertEquals(Color.GREEN, StartApp.DeviceWallpaper.home.getPixel(0, 0));

        TouchImageView image = shownPage(host.top());
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < 2; k++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100 + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertTrue("double tap zooms in", image.isZoomed());

        host.step("tap:tv_delete");
        host.step("tap:Delete permanently");
        host.step("allow");
        assertEquals(host.screen(), 2, count(media));

        // back in the Photo tab the list keeps its days: one "Today" and the day of cat.png
        host.step("back");
        host.until(() -> host.screen().contains("\"2 Photos\""));
        String photos = host.screen();
        assertEquals(photos, 1, photos.split("\"Today\"", -1).length - 1);
        assertEquals(photos, 3, photos.split("#tv_total_count", -1).length - 1);   // the count and two headers
        host.close();
    }

    private static TouchImageView shownPage(Activity viewer) {
        RecyclerView pages = ((ViewPager3) viewer.findViewById(R.id.pager)).getRecyclerView();
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.getLeft() == 0) return page.findViewById(R.id.touch_iv_preview);
        }
        throw new AssertionError("no page shown");
    }

    /** The file whose picture the shown page asked Glide for. */
    private static String shownPicture(Activity viewer) {
        return String.valueOf((Object) ReflectionHelpers.getField(shownPage(viewer).getTag(), "model"));
    }

    private static int count(File dir) {
        int n = 0;
        for (File f : dir.listFiles()) n += f.isDirectory() ? count(f) : f.getName().endsWith(".png") ? 1 : 0;
        return n;
    }
}
