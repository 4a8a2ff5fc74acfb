package com.obralix.music.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.foreground.SystemForegroundService;

import com.obralix.music.StartApp;
import com.obralix.music.ui.photo.create_video.CreateVideoActivity;
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel;
import com.obralix.music.ui.photo.create_video.preview.ratio.Ratio;
import com.obralix.music.ui.photo.create_video.transformer.TransformerState;
import com.toh.mp3.music.player.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/**
 * Create video from the Photo tab: choose a photo, a track of the music library, the fade transition and
 * the 1:1 ratio and the largest size, save; the export starts with them (TransformWorker on WorkManager, media3
 * Transformer) in a foreground service of the type it asks for, shows no result while it runs, and Cancel stops it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class CreateVideoTest {
    @Test
    public void wizardStartsTheExportWithTheChoices() throws Exception {
        StartApp.Host host = openPreview();
        for (String step : new String[]{"tap:action_ratio", "tap:1:1", "tap:bt_btd_positive", "tap:tv_save"}) host.step(step);
        SeekBar resolution = ShadowDialog.getLatestDialog().findViewById(R.id.sb_resolution);
        resolution.setProgress(resolution.getMax());   // the save sheet's size bar at its far end: 1080p
        host.step("tap:bt_btd_positive");
        String shown = host.screen();
        assertFalse(shown, shown.contains("Saved successfully") || shown.contains("#btn_open") || shown.contains("#iv_icon"));
        TransformerState state = TransformerState.INSTANCE;
        assertNotNull(shown, state.getUris());
        assertEquals(shown, 1, state.getUris().size());
        assertNotNull("the chosen track", state.getUri());
        assertEquals("fade", 5, state.getCount());
        assertEquals("1:1", state.getSize().getWidth(), state.getSize().getHeight());
        assertEquals("1080p", 1080, state.getSize().getHeight());
        PackageManager pm = host.top().getPackageManager();
        ServiceInfo service = pm.getServiceInfo(new ComponentName(host.top(), SystemForegroundService.class), 0);
        assertEquals("the export's foreground type", ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, service.getForegroundServiceType());
        assertTrue(Arrays.asList(pm.getPackageInfo(host.top().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE));
        WorkInfo export = WorkManager.getInstance(host.top()).getWorkInfosByTag("TAG_WORKER").get().get(0);
        assertNotEquals("the export started", WorkInfo.State.ENQUEUED, export.getState());

        host.step("wait:1500");
        host.step("tap:btn_cancel");
        host.step("tap:Ok");
        export = WorkManager.getInstance(host.top()).getWorkInfosByTag("TAG_WORKER").get().get(0);
        assertTrue("the export is cancelled: " + export, export.getState().isFinished());
        host.close();
    }

    /** A turn of the device rebuilds the preview: the ratio or save sheet it showed closes, and opens again from it. */
    @Test
    public void previewSheetsCloseWhenTheScreenIsRebuilt() throws Exception {
        StartApp.Host host = openPreview();
        host.step("tap:action_ratio");
        turnTheDevice(host);
        for (String step : new String[]{"tap:action_ratio", "tap:1:1", "tap:bt_btd_positive", "tap:tv_save"}) host.step(step);
        assertEquals(Ratio.RATIO_1_1, new ViewModelProvider((CreateVideoActivity) host.top()).get(CreateVideoViewModel.class).getRatio());
        turnTheDevice(host);
        host.step("tap:tv_save");
        assertTrue(host.screen(), host.screen().contains("#sb_resolution"));
        host.close();
    }

    /**
     * A ratio chosen while the first photo's page is off screen (two pages back, kept built by the pager) reaches it
     * too: played again from the start, the first photo shows in the 1:1 frame.
     */
    @Test
    public void ratioReachesTheFirstPhotoWhenPlayedAgain() throws Exception {
        StartApp.Host host = openPreview(3);
        host.until(() -> host.screen().contains("#sb_duration 9000/9000"));   // played to the end: the third photo shows
        for (String step : new String[]{"tap:action_ratio", "tap:1:1", "tap:bt_btd_positive", "tap:iv_play"}) host.step(step);
        String shown = host.screen();
        assertTrue(shown, ((SeekBar) host.top().findViewById(R.id.sb_duration)).getProgress() < 3000);   // back on the first photo
        ViewGroup pages = (ViewGroup) ((ViewGroup) host.top().findViewById(R.id.pager)).getChildAt(0);
        int checked = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View frame = pages.getChildAt(i).findViewById(R.id.frame_ratio);
            if (!frame.getGlobalVisibleRect(new Rect())) continue;
            assertEquals("the shown photo's frame is 1:1", frame.getWidth(), frame.getHeight());
            checked++;
        }
        assertEquals(shown, 1, checked);
        host.close();
    }

    private static StartApp.Host openPreview() throws InterruptedException {
        return openPreview(1);
    }

    /** Creates a video from the Photo tab up to its preview: the first photos, a track of the music library, the fade transition. */
    private static StartApp.Host openPreview(int photos) throws InterruptedException {
        PhotoMedia.folder();
        StartApp.Host host = new StartApp.Host(true);
        PhotoMedia.deviceForVideo();
        host.launch(null);
        host.step("wait:200");   // the start selects its first tab 100 ms in
        host.step("tap:tv_tab_photo");
        host.step("tap:Create video");
        assertTrue(host.screen(), host.top().getClass().getSimpleName().equals("CreateVideoActivity"));
        for (String step : new String[]{"wait:300", "tap:OK, got it"}) host.step(step);
        for (int i = 1; i <= photos; i++) host.step("tap:iv_image#" + i);
        host.step("tap:btn_next");
        String before = "", now = host.screen();
        for (int i = 0; i < 30 && !before.equals(now); i++) {   // the music list fills off the main thread: until it stays put
            Thread.sleep(500);
            host.step("wait:200");
            before = now;
            now = host.screen();
        }
        for (String step : new String[]{"tap:radio_button", "tap:btnNext", "tap:tv_fade", "tap:btn_create_video"}) host.step(step);
        return host;
    }

    private static void turnTheDevice(StartApp.Host host) {
        host.top().recreate();
        host.step("wait:500");
        String screen = host.screen();
        assertTrue(screen, screen.contains("#action_ratio") && !screen.contains("-- dialog"));
    }

    /** The photo chooser's type popup: a tap on an option's text picks it. */
    @Test
    public void typePopupPicksTheTappedOption() {
        PhotoMedia.folder();
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        for (String step : new String[]{"wait:200", "tap:tv_tab_photo", "tap:Create video", "wait:300", "tap:OK, got it", "tap:ll_type", "tap:Folders"}) {
            host.step(step);
        }
        String screen = host.screen();
        assertTrue(screen, screen.contains("#fr_content_folder") && !screen.contains("-- popup"));   // the folders page is shown
        host.close();
    }
}
