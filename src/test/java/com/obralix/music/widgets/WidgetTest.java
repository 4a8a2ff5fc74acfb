package com.obralix.music.widgets;

import static com.obralix.music.ui.AudioLibraryFixture.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obralix.music.StartApp;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.app_widgets.*;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue_1;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue_2;
import app.ui.BaseMusicWidget;
import app.widget2.WidgetBlurStore;
import com.obralix.music.ui.AudioLibraryFixture;
import com.toh.mp3.music.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** A home-screen widget placed by the launcher shows the playing song and its time; its next button moves the player on; the queue widget lists the queue. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {StartApp.DeviceMediaScanner.class, StartApp.DeviceLauncher.class, StartApp.DeviceCollectionAdapter.class},
        qualifiers = "w411dp-h891dp")
public class WidgetTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void widgetShowsSongAndNextMovesPlayer() throws Exception {
        playMorningLightAndGoHome();
        assertTrue(playing("Morning Light"));

        int id = host.placeWidget(AppWidget_4x1_Classic.class);   // the launcher places the widget
        assertEquals("Morning Light", title(id));
        int position = MusicPlayer.getQueuePosition();
        host.step("widget:button_next");
        host.step("wait:500");
        assertEquals(position + 1, MusicPlayer.getQueuePosition());
        host.until(() -> MusicPlayer.getCurrentSong().getTitle().equals(title(id)));
        assertEquals(MusicPlayer.getCurrentSong().getTitle(), title(id));

        // the widget's settings button opens its configure dialog; round corners + OK are kept for this widget
        host.step("widget:iv_setting");
        assertTrue(String.valueOf(host.top()), host.top() instanceof Configure_4x1_Classic_Activity);
        host.step("tap:ckEnableRound");
        host.step("tap:btn_ok");
        assertTrue(WidgetBlurStore.getInstance().getWidgetBlur(MusicPlayer.service, id).isRound);

        int big = host.placeWidget(AppWidget_5x2.class);   // a 5x2 widget's time moves with the song (partial updates)
        String time = text(big, R.id.startTime);
        host.step("wait:3000");
        host.until(() -> !time.equals(text(big, R.id.startTime)));
        assertNotEquals(time, text(big, R.id.startTime));
    }

    @Test
    public void everyWidgetShowsSongAndNextMovesPlayer() throws Exception {
        playMorningLightAndGoHome();
        for (Class<? extends BaseMusicWidget> kind : java.util.Arrays.asList(AppWidget_2x1.class, AppWidget_3x1.class,
                AppWidget_4x1_Card.class, AppWidget_4x2.class, AppWidget_4x5.class, AppWidget_5x1.class, AppWidget_5x2.class,
                AppWidget_5x5.class, AppWidgetQueue_1.class, AppWidgetQueue_2.class)) {
            int id = host.placeWidget(kind);
            assertEquals(kind.getSimpleName(), MusicPlayer.getCurrentSong().getTitle(), title(id));

            int position = MusicPlayer.getQueuePosition();
            host.step("widget:" + kind.getSimpleName() + "/button_next");
            host.step("wait:500");
            assertNotEquals(kind.getSimpleName(), position, MusicPlayer.getQueuePosition());
            host.until(() -> MusicPlayer.getCurrentSong().getTitle().equals(title(id)));   // the widgets are updated off the main thread
            assertEquals(kind.getSimpleName(), MusicPlayer.getCurrentSong().getTitle(), title(id));
        }
    }

    @Test
    public void queueWidgetListsQueueAndTappedRowPlays() throws Exception {
        playMorningLightAndGoHome();
        host.placeWidget(AppWidgetQueue_1.class);
        host.step("widget:button_toggle_play_pause");   // paused, so the song cannot end and move the player on while the rows load
        assertTrue(!MusicPlayer.isPlaying());
        String[] queue = {"Blue Avenue", "Morning Light", "Night Drive", "River Song"};
        host.until(() -> AudioLibraryFixture.inOrder(widgetScreen(), queue));   // the rows come from the widget's service
        assertTrue(widgetScreen(), AudioLibraryFixture.inOrder(widgetScreen(), queue));

        host.step("widget:River Song");
        host.until(() -> playing("River Song"));
        assertTrue("playing " + MusicPlayer.getCurrentSong().getTitle() + "\n" + widgetScreen(), playing("River Song"));
    }

    /** The user plays a song from the Songs list (it loads off the main thread), then goes to the home screen. */
    private void playMorningLightAndGoHome() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        AudioLibraryFixture.waitFor(host, "Morning Light");
        host.step("tap:Morning Light");
        host.step("back");
    }

    private String widgetScreen() {
        return host.screen().substring(host.screen().indexOf("== widget"));
    }

    private String title(int id) {
        return text(id, R.id.title);
    }

    private String text(int id, int view) {
        return ((TextView) host.widgets().get(id).findViewById(view)).getText().toString();
    }
}
