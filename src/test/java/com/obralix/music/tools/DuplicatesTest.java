package com.obralix.music.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;
import com.obralix.music.ui.AudioLibraryFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.nio.file.Files;

import app.di.AppModule;

/** Find duplicate songs lists a byte-identical copy with its original, each row with its file; the selected copy is deleted to the trash. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class DuplicatesTest {
    private StartApp.Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    @Test
    public void findsCopyAndDeletesIt() throws Exception {
        File root = AudioLibraryFixture.createMediaFolder();   // with a byte-identical copy of Morning Light in Nightfall
        Files.copy(new File(root, "Music/Sunrise/Morning_Light.mp3").toPath(), new File(root, "Music/Nightfall/Morning_Light_2.mp3").toPath());
        org.robolectric.util.ReflectionHelpers.setStaticField(AppModule.class, "instance", null);
        host = new StartApp.Host(true);
        host.launch(null);
        Steps.tap(host, "tv_tab_more");
        Steps.row(host, "Find duplicate songs");
        host.step("wait:4000");   // the scan shows for 2 s of real time at least
        String screen = host.screen();
        assertTrue(screen, screen.contains("2 Duplicate songs") && !screen.contains("\"Scanning\""));
        // each row shows where its file lies, so the copy is told from the original
        assertTrue(screen, screen.contains("Music/Nightfall/Morning_Light_2.mp3") && screen.contains("Music/Sunrise/Morning_Light.mp3"));

        Steps.tap(host, "ivSelect");
        Steps.tap(host, "md_buttonDefaultPositive");
        Steps.tap(host, "checkbox");   // the first: the copy in Nightfall
        Steps.tap(host, "tv_delete");
        Steps.tap(host, "md_buttonDefaultPositive");
        screen = Steps.await(host, "2 Duplicate songs", false);
        assertFalse(screen, screen.contains("2 Duplicate songs"));
        String copy = System.getProperty("media.dir") + "/Music/Nightfall/Morning_Light_2.mp3";
        assertTrue(AppModule.getInstance().getDaoHelper().getSongByPath(copy).getTrash());
        assertFalse(AppModule.getInstance().getDaoHelper().getSongByPath(copy.replace("Nightfall/Morning_Light_2", "Sunrise/Morning_Light")).getTrash());
    }
}
