/*
 * Standard media-style variant of the float player notification. update() clears cancelled and
 * reads the current song and play state. It picks the play or pause icon, sets the fixed subtitle,
 * and builds a tap intent that reopens the floating player activity. It then posts the cover load
 * to the main thread, where SimpleCoverTarget builds and shows the notification. Unlike the cover
 * variant, it keeps no reference to the Glide target, so earlier loads are not cleared.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Intent;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.floating.FloatingPlayerActivity;
import com.obralix.music.utils.MusicUtils;

import com.bumptech.glide.Glide;

import image.ImageLoader;

public class SimpleFloatNotification extends BaseNotification {

    /**
     * Read by SimpleCoverTarget when the load ends rather than captured, so it holds whatever the
     * latest update() set; empty before the first update.
     */
    private String subtitle = "";

    String getSubtitle() {
        return subtitle;
    }

    @Override
    public synchronized void update()  {
        cancelled = false;
        final Song song = service.getSong();
        final boolean isPlaying = service.isPlaying();

        subtitle = service.getString(R.string.str_float_note_play_outside);
        // For example, if the service reports playing, the pause icon is used, so the button
        // offers the opposite of the current state.
        final int playButtonResId = isPlaying
                ? R.drawable.ic_noti_pause
                : R.drawable.ic_noti_play;

        final Intent nowPlayingIntent = new Intent(service, FloatingPlayerActivity.class);
        nowPlayingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nowPlayingIntent.setAction("FLOAT_PLAYER_ACTION_SHOW_ACTIVITY");
        final PendingIntent clickIntent = PendingIntent.getActivity(service, 0, nowPlayingIntent, MusicUtils.getPendingIntentFlags());
        final int imageSize = service.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);
        service.postToMain(() -> loadCoverAndShow(song, imageSize, playButtonResId, clickIntent));
    }

    private void loadCoverAndShow(Song song, int imageSize, int playButtonResId, PendingIntent clickIntent) {
        // imageSize is used for both width and height, so the cover is requested square.
        ImageLoader.ImageRequestBuilder.from(Glide.with(service), song).ignoreMediaStore(true).asBitmap().build().into(new SimpleCoverTarget(this, imageSize, imageSize, playButtonResId, clickIntent, song));
    }

}
