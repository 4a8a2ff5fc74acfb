package com.obralix.music.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obralix.music.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The Photo tab from the start: the device's pictures grouped by date, a search, then the Albums page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the start's graphics: the thumbnails are decoded on several threads at once
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class PhotoTabTest {
    @Test
    public void photoTabListsPicturesByDateAndAlbum() {
        PhotoMedia.folder();
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        host.step("wait:200");   // the start selects its first tab 100 ms in
        host.step("tap:tv_tab_photo");
        String photos = host.screen();
        assertTrue(photos, photos.contains("\"3 Photos\""));
        assertTrue(photos, photos.contains("\"Today\""));

        host.step("tap:iv_search");
        host.step("type:et_search=beach");
        host.step("wait:400");
        host.step("wait:500");   // the list animates to the result
        String found = host.screen();
        assertEquals(found, 1, found.split("#iv_photo_avatar", -1).length - 1);

        host.step("tap:Album");
        String albums = host.screen();
        assertTrue(albums, albums.contains("\"Favourite album\""));
        // no favourites on the device: the folder albums are listed anyway, each with all its photos
        assertTrue(albums, albums.matches("(?s).*\"Trip\"\\s+\\S+ #tv_item_count \"2\".*"));
        assertTrue(albums, albums.matches("(?s).*\"Camera\"\\s+\\S+ #tv_item_count \"1\".*"));
        host.close();
    }
}
