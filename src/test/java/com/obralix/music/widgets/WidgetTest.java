package com.obralix.music.widgets;

import static com.obralix.music.ui.AudioLibraryFixture.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.obralix.music.StartApp;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.app_widgets.AppWidget_4x1_Classic;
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
        widget = widgets.getViewFor(id);
        assertEquals(MusicPlayer.getCurrentSong().getTitle(), ((TextView) widget.findViewById(R.id.title)).getText().toString());
    }
}
