/*
 * Robolectric tests that write rows into the video and photo Room databases taken from AppModule,
 * then read them back through the DAO queries. Each test first waits through
 * PlaylistStoreTest.appStarted for the app's start. Calls that may reach a database still being
 * built are retried by whenReady until they stop throwing. Counts are measured against the rows
 * present before insertion, because the app's start may already have stored device media. Photo
 * queries return LiveData, which valueOf reads by observing it while draining the main looper.
 */
package com.obralix.music.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.obralix.music.data.local.videos.databse.VideoDaoHelper;
import com.obralix.music.data.models.photo.Photo;
import com.obralix.music.data.models.photo.database.IPhotoDaoHelper;
import com.obralix.music.data.models.videos.Video;
import com.obralix.music.data.models.videos.VideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.di.AppModule;

/** The Room databases of videos and photos, as AppModule builds them: rows written come back from the queries. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreDbTest {

    /** Both databases are built on a background thread; their DAOs throw until then. */
    private static <T> T whenReady(Callable<T> call) throws Exception {
        // Retries every 50 ms for up to 10 seconds, about 200 attempts, then rethrows the last
        // failure; only RuntimeException is retried, so a checked exception from the call escapes
        // at once.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            try {
                return call.call();
            } catch (RuntimeException notBuiltYet) {
                if (System.currentTimeMillis() > end) throw notBuiltYet;
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void videosAreListedUntilTrashed() throws Exception {
        PlaylistStoreTest.appStarted();
        VideoDaoHelper videos = AppModule.getInstance().getVideoDb();
        // The app's own start may have stored the device's videos already: count from here.
        int before = whenReady(videos::getVideoList).size();

        // Both paths sit in the folder "movies", which getFolderName has to report for the row
        // found by path.
        VideoEntity clip = new VideoEntity(9001L, "Clip", "/movies/clip.mp4", 1000, 60_000L, 1L, 1L, "1280x720", "", "");
        VideoEntity trip = new VideoEntity(9002L, "Trip", "/movies/trip.mp4", 2000, 90_000L, 2L, 2L, "1920x1080", "", "");
        videos.saveVideos(Arrays.asList(clip, trip));

        // No whenReady is needed here, because the query above already proved the database is
        // built.
        assertEquals(before + 2, videos.getVideoList().size());
        Video byPath = videos.getVideoByPath("/movies/trip.mp4");
        assertNotNull(byPath);
        assertEquals("Trip", byPath.getDisplayName());
        assertEquals("movies", byPath.getFolderName());

        // Trashing one of the two rows should bring the count back to before + 1, and an unknown
        // path should yield null instead of throwing.
        videos.addToTrash(Collections.singletonList(byPath));
        List<Video> left = videos.getVideoList();
        assertEquals(before + 1, left.size());
        assertTrue(left.stream().anyMatch(v -> v.getTitle().equals("Clip")));
        assertTrue(left.stream().noneMatch(v -> v.getTitle().equals("Trip")));
        assertNull(videos.getVideoByPath("/movies/none.mp4"));
    }

    /** Room computes a LiveData on its own executor and posts the result to the main looper. */
    private static <T> T valueOf(LiveData<T> data) throws Exception {
        // A one-element array lets the observer lambda store the value, since a local captured by
        // a lambda must be effectively final.
        Object[] box = new Object[1];
        Observer<T> observer = value -> box[0] = value;
        data.observeForever(observer);
        long end = System.currentTimeMillis() + 10_000;
        // The loop stops at the first non-null value; a LiveData that keeps holding null runs
        // until the 10-second deadline and the method returns null. Idling runs the tasks posted
        // to the main looper, and the sleep gives Room's executor time to compute.
        while (box[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Removing the observer stops this LiveData from staying active after the value is taken.
        data.removeObserver(observer);
        @SuppressWarnings("unchecked") T value = (T) box[0];
        return value;
    }

    @Test
    public void photosKeepFavouritesApartFromTheTrash() throws Exception {
        PlaylistStoreTest.appStarted();
        IPhotoDaoHelper photos = AppModule.getInstance().getPhotoDaoHelper();
        Photo sea = new Photo(9005L, "Sea", "/pics/sea.jpg", 10, 1L, 1L, "pics", "/pics", false, false, 4, 3);
        Photo hill = new Photo(9006L, "Hill", "/pics/hill.jpg", 20, 2L, 2L, "pics", "/pics", false, false, 4, 3);
        // The insert is wrapped because the photo database may not be built yet, and it returns
        // true only because Callable must return a value.
        whenReady(() -> { photos.insertPhotos(Arrays.asList(sea, hill)); return true; });
        // Subtracting the two new photos leaves the number listed apart from them. Once one of the
        // two is trashed, the list should hold shown + 1.
        int shown = valueOf(photos.listPhotoWithOrder(1, 0)).size() - 2;
        // Both new photos become favourites and one is trashed, so the count should rise by one,
        // not two.
        int liked = valueOf(photos.getFavoritePhotoCount());

        photos.addToFavourite(Arrays.asList(sea, hill));
        photos.addToTrash(Collections.singletonList(hill));

        assertEquals(shown + 1, valueOf(photos.listPhotoWithOrder(1, 0)).size());
        List<Photo> favourites = valueOf(photos.listPhotosInFavourite(1, 0));
        assertTrue(favourites.stream().anyMatch(p -> p.getTitle().equals("Sea")));
        assertTrue("a trashed favourite is not listed", favourites.stream().noneMatch(p -> p.getTitle().equals("Hill")));
        assertEquals(Integer.valueOf(liked + 1), valueOf(photos.getFavoritePhotoCount()));
    }
}
