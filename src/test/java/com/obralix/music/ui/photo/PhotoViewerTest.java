package com.obralix.music.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.obralix.music.StartApp;
import com.ortiz.touchview.TouchImageView;
import com.toh.mp3.music.player.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The viewer opened from the Photo tab: it shows the tapped picture, zooms on double tap and deletes it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class PhotoViewerTest {
    @Test
    public void viewerZoomsAndDeletes() {
        File media = PhotoMedia.folder();
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        host.step("wait:200");   // the start selects its first tab 100 ms in
        host.step("tap:tv_tab_photo");
        host.step("wait:1500");
        host.step("tap:iv_photo_avatar");
        assertTrue(host.screen(), host.top().getClass().getSimpleName().equals("PhotoDetailActivity"));

        TouchImageView image = host.top().findViewById(R.id.touch_iv_preview);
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
        host.close();
    }

    private static int count(File dir) {
        int n = 0;
        for (File f : dir.listFiles()) n += f.isDirectory() ? count(f) : f.getName().endsWith(".png") ? 1 : 0;
        return n;
    }
}
