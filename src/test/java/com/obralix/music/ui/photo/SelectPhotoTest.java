/*
 * Robolectric tests of picking photos in the Photo tab, run over the pictures that
 * PhotoMedia.folder() writes. One test opens the selection screen with a long press, marks the
 * picture as a favourite and checks the count on the Album page. The other adds a fourth picture,
 * selects all of them, shares them, and counts the content uris in what the share step writes to
 * standard out.
 */
package com.obralix.music.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import com.obralix.music.StartApp;
import com.toh.mp3.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** A long press in the Photo tab opens the selection with that picture; Favourite puts it in the favourites album. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = StartApp.DeviceMediaScanner.class, qualifiers = "w411dp-h891dp")
public class SelectPhotoTest {
    @Test
    public void selectionAddsToFavourites() {
        PhotoMedia.folder();
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        host.step("wait:200");   // the start selects its first tab 100 ms in
        host.step("tap:tv_tab_photo");
        // findViewById returns the first match, which is the first picture in the list.
        View photo = host.top().findViewById(R.id.iv_photo_avatar);
        ((View) photo.getParent()).performLongClick();
        // settle lets the started activity come up before its class is checked.
        host.settle();
        assertTrue(host.screen(), host.top().getClass().getSimpleName().equals("SelectPhotoActivity"));
        String s1 = host.screen();
        assertTrue(s1, s1.contains("1 photo selected"));

        host.step("tap:tv_favorites");
        String s2 = host.screen();
        assertTrue(s2, s2.contains("Photo added to favorites"));
        assertEquals(s2, 1, s2.split("#checkbox", -1).length - 1);   // the list reloads: only the picked one keeps its mark

        host.step("back");
        // Ok answers the dialog that going back brings up.
        host.step("tap:Ok");
        host.step("tap:Album");
        String albums = host.screen();
        // The regex needs a count of 1 right after the Favourite album title, with exactly one
        // token between them.
        assertTrue(albums, albums.matches("(?s).*\"Favourite album\"\\s+\\S+ #tv_item_count \"1\".*"));
        host.close();
    }

    /** Sharing four picked photos puts each photo's uri in the clip data, which carries the read grant. */
    @Test
    public void sharingFourPhotosGrantsEach() throws IOException {
        File root = PhotoMedia.folder();
        // A copy of beach.png saved as sea.png makes four photos, so check-all picks four.
        Files.copy(new File(root, "Pictures/Trip/beach.png").toPath(), new File(root, "Pictures/Trip/sea.png").toPath());
        StartApp.Host host = new StartApp.Host(true);
        host.launch(null);
        host.step("wait:200");
        host.step("tap:tv_tab_photo");
        host.step("tap:iv_more");
        host.step("tap:Select several");
        host.step("tap:iv_check_all");
        // Standard out is swapped only around the share tap and is restored in finally, so a
        // failing tap does not leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            host.step("tap:tv_share");
        } finally {
            System.setOut(out);
        }
        String shared = seen.toString();
        // With limit -1, a match at the very end still adds a part, so the number of parts minus
        // one is the number of matches, which must be four: one for each photo.
        assertEquals(shared, 4, shared.split("\\{U\\(content\\)\\}", -1).length - 1);
        host.close();
    }
}
