/*
 * Builds a Glide 3 bitmap request for one song in steps. from takes the request manager and song,
 * ignoreMediaStore picks the fallback source, and asBitmap().build() produces the request.
 * createBaseRequest chooses what to load. createSignature ties the cached result to a modification
 * time, so an edited cover or file is loaded again. The request caches source data on disk and
 * shows the default song cover on error.
 */
package image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.custom.glide.audiocover.AudioFileCover;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;

import java.io.File;

/**
 * Builds the Glide 3 request for a song's cover: the song's own cover photo when it has one,
 * otherwise the picture embedded in its file (ignoreMediaStore) or MediaStore's album art.
 */
public class ImageLoader {
    /**
     * SOURCE keeps the originally fetched data on disk rather than the resized results.
     */
    private static final DiskCacheStrategy DEFAULT_DISK_CACHE_STRATEGY = DiskCacheStrategy.SOURCE;
    private static final int DEFAULT_ERROR_IMAGE = R.drawable.ic_cover_song_default;

    public static class ImageRequestBuilder {
        final RequestManager requestManager;
        final Song song;
        /**
         * Defaults to false, so without a call the MediaStore album art is used.
         */
        boolean ignoreMediaStore;

        private ImageRequestBuilder(RequestManager requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public static ImageRequestBuilder from(RequestManager requestManager, Song song) {
            return new ImageRequestBuilder(requestManager, song);
        }

        /**
         * True reads the picture from the audio file instead of MediaStore's album art.
         */
        public ImageRequestBuilder ignoreMediaStore(boolean ignoreMediaStore) {
            this.ignoreMediaStore = ignoreMediaStore;
            return this;
        }

        public BitmapBuilder asBitmap() {
            return new BitmapBuilder(this);
        }
    }

    public static class BitmapBuilder {
        private final ImageRequestBuilder builder;

        BitmapBuilder(ImageRequestBuilder builder) {
            this.builder = builder;
        }

        public BitmapRequestBuilder<?, Bitmap> build() {
            return createBaseRequest(builder.requestManager, builder.song, builder.ignoreMediaStore)
                    .asBitmap()
                    .diskCacheStrategy(DEFAULT_DISK_CACHE_STRATEGY)
                    .error(DEFAULT_ERROR_IMAGE)
                    .signature(createSignature(builder.song));
        }
    }

    static DrawableTypeRequest<?> createBaseRequest(RequestManager requestManager, Song song, boolean ignoreMediaStore) {
        // The custom photo check comes first, so it wins even when ignoreMediaStore is true.
        if (song.getCphoto()) {
            return requestManager.load(new File(MusicUtils.getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName())));
        }
        if (ignoreMediaStore) {
            return requestManager.load(new AudioFileCover(song.getData()));
        }
        // Album art is looked up by the song's album id, so all songs of one album get the same
        // image.
        return requestManager.loadFromMediaStore(
                Uri.parse("content://media/external/audio/albumart/" + song.getAlbumId()));
    }

    static Key createSignature(Song song) {
        // The time is the custom photo's last-modified time when the song has one, otherwise the
        // song's date modified; when that value changes, the key changes and earlier cached images
        // are not reused. Only the time part varies from song to song.
        return new MediaStoreSignature("", song.getCphoto() ? song.getCustomPhotoLastModified() : song.getDateModified(), 0);
    }
}
