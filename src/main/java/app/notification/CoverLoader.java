/*
 * Runnable that CoverFloatNotification.update() posts to the main thread. It clears any earlier
 * cover target in Glide, starts a bitmap load of the song's cover at imageSize square with
 * media-store lookup skipped, and stores the new target back on the notification. Its captured
 * fields are read by CoverLoaderTarget when the load ends.
 */
package app.notification;

import android.app.PendingIntent;

import com.obralix.music.data.models.Song;

import com.bumptech.glide.Glide;

import image.ImageLoader;

class CoverLoader implements Runnable {
    final CoverFloatNotification notification;
    final Song song;
    final int imageSize;
    final boolean playing;
    final PendingIntent contentIntent;

    CoverLoader(CoverFloatNotification notification, Song song, int imageSize, boolean playing, PendingIntent contentIntent) {
        this.notification = notification;
        this.song = song;
        this.imageSize = imageSize;
        this.playing = playing;
        this.contentIntent = contentIntent;
    }

    @Override
    public void run() {
        if (notification.getCoverTarget() != null) {
            // Clearing the old target cancels its pending request, so an older, slower load cannot
            // overwrite a newer notification.
            Glide.clear(notification.getCoverTarget());
        }
        notification.setCoverTarget(ImageLoader.ImageRequestBuilder.from(Glide.with(notification.service), song).ignoreMediaStore(true).asBitmap().build().into(new CoverLoaderTarget(this, imageSize, imageSize)));
    }
}
