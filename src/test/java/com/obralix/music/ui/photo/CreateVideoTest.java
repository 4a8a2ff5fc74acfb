package com.obralix.music.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.obralix.music.StartApp;
import com.obralix.music.ui.photo.create_video.transformer.TransformerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Create video from the Photo tab: choose a photo, a track of the music library, the fade transition and
 * the 1:1 ratio, save; the export starts with them (TransformWorker on WorkManager, media3 Transformer), and
 * Cancel stops it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class CreateVideoTest {
    @Test
    public void wizardStartsTheExportWithTheChoices() throws Exception {
        PhotoMedia.folder();
        StartApp.Host host = new StartApp.Host(true);
        PhotoMedia.startProviders();
        PhotoMedia.deviceForVideo();
        host.launch(null);
        host.step("wait:200");   // the start selects its first tab 100 ms in
        host.step("tap:tv_tab_photo");
        host.step("tap:Create video");
        assertTrue(host.screen(), host.top().getClass().getSimpleName().equals("CreateVideoActivity"));
        for (String step : new String[]{"wait:300", "tap:OK, got it", "tap:iv_image", "tap:btn_next"}) host.step(step);
        String before = "", now = host.screen();
        for (int i = 0; i < 30 && !before.equals(now); i++) {   // the music list fills off the main thread: until it stays put
            Thread.sleep(500);
            host.step("wait:200");
            before = now;
            now = host.screen();
        }
        for (String step : new String[]{"tap:radio_button", "tap:btnNext", "tap:tv_fade", "tap:btn_create_video", "tap:action_ratio", "tap:1:1", "tap:bt_btd_positive",
                "tap:tv_save", "tap:bt_btd_positive"}) {
            host.step(step);
        }
        String shown = host.screen();
        TransformerState state = TransformerState.INSTANCE;
        assertNotNull(shown, state.getUris());
        assertEquals(shown, 1, state.getUris().size());
        assertNotNull("the chosen track", state.getUri());
        assertEquals("fade", 5, state.getCount());
        assertEquals("1:1", state.getSize().getWidth(), state.getSize().getHeight());
        WorkInfo export = WorkManager.getInstance(host.top()).getWorkInfosByTag("TAG_WORKER").get().get(0);
        assertNotEquals("the export started", WorkInfo.State.ENQUEUED, export.getState());

        host.step("wait:1500");
        host.step("tap:btn_cancel");
        host.step("tap:Ok");
        export = WorkManager.getInstance(host.top()).getWorkInfosByTag("TAG_WORKER").get().get(0);
        assertTrue("the export is cancelled: " + export, export.getState().isFinished());
        host.close();
    }
}
