package com.obralix.music.widgets;

import static com.obralix.music.ui.AudioLibraryFixture.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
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
import org.robolectric.shadows.ShadowAppWidgetManager;

/** A home-screen widget placed by the launcher shows the playing song; its next button moves the player on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class WidgetTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void widgetShowsSongAndNextMovesPlayer() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        host.step("tap:Morning Light");
        assertTrue(playing("Morning Light"));
        host.step("back");   // the player screen closes; the user goes to the home screen

        // the launcher places the widget: the host's AppWidgetManager binds an id and calls the provider's onUpdate
        // (Robolectric keeps one manager per context; the player service's is the one it pushes its views to)
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(MusicPlayer.service));
        int id = widgets.createWidget(AppWidget_4x1_Classic.class, R.layout.app_widget_classic);
        host.settle();
        View widget = widgets.getViewFor(id);
        assertEquals("Morning Light", ((TextView) widget.findViewById(R.id.title)).getText().toString());

        int position = MusicPlayer.getCurrentPosition();
        widget.findViewById(R.id.button_next).performClick();
        host.step("wait:500");
        assertEquals(position + 1, MusicPlayer.getCurrentPosition());
        for (int i = 0; i < 100 && !MusicPlayer.getCurrentSong().getTitle().equals(title(widgets, id)); i++) {
            Thread.sleep(100);
            host.step("wait:100");
        }
        assertEquals(MusicPlayer.getCurrentSong().getTitle(), title(widgets, id));
        widget = widgets.getViewFor(id);

        // the widget's settings button opens its configure dialog; round corners + OK are kept for this widget
        widget.findViewById(R.id.iv_setting).performClick();
        host.settle();
        assertTrue(String.valueOf(host.top()), host.top() instanceof Configure_4x1_Classic_Activity);
        host.step("tap:ckEnableRound");
        host.step("tap:btn_ok");
        assertTrue(WidgetBlurStore.getInstance().getWidgetBlur(MusicPlayer.service, id).isRound);
    }

    @Test
    public void everyWidgetShowsSongAndNextMovesPlayer() throws Exception {
        host = AudioLibraryFixture.start();
        AudioLibraryFixture.tap(host, "Songs");
        host.step("tap:Morning Light");
        host.step("back");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(MusicPlayer.service));
        for (Class<? extends BaseMusicWidget> kind : java.util.Arrays.asList(AppWidget_2x1.class, AppWidget_3x1.class,
                AppWidget_4x1_Card.class, AppWidget_4x2.class, AppWidget_4x5.class, AppWidget_5x1.class, AppWidget_5x2.class,
                AppWidget_5x5.class, AppWidgetQueue_1.class, AppWidgetQueue_2.class)) {
            int id = widgets.createWidget(kind, kind.newInstance().getLayoutId(MusicPlayer.service));
            host.settle();
            View widget = widgets.getViewFor(id);
            assertEquals(kind.getSimpleName(), MusicPlayer.getCurrentSong().getTitle(), ((TextView) widget.findViewById(R.id.title)).getText().toString());

            int position = MusicPlayer.getCurrentPosition();
            widget.findViewById(R.id.button_next).performClick();
            host.step("wait:500");
            assertNotEquals(kind.getSimpleName(), position, MusicPlayer.getCurrentPosition());
            for (int i = 0; i < 100 && !MusicPlayer.getCurrentSong().getTitle().equals(title(widgets, id)); i++) {
                Thread.sleep(100);   // the widgets are updated off the main thread, slowly on a busy machine
                host.step("wait:100");
            }
            assertEquals(kind.getSimpleName(), MusicPlayer.getCurrentSong().getTitle(), title(widgets, id));
        }
    }

    private static String title(ShadowAppWidgetManager widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.title)).getText().toString();
    }
}
