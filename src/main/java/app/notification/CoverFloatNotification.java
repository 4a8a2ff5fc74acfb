/*
 * Custom-layout variant of the float player notification that shows the song's cover art. update()
 * clears cancelled and snapshots the song, the playing state, a tap intent that reopens the
 * floating player activity, and the target image size. It then posts a CoverLoader to the main
 * thread. The loader stores its Glide target through the package-private accessors, so the next
 * load can clear the previous one. CoverLoaderTarget calls bindPlayerButtons and drawableToBitmap
 * while it fills the RemoteViews.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.floating.FloatingPlayerActivity;
import com.obralix.music.utils.MusicUtils;

import com.bumptech.glide.request.target.Target;

public class CoverFloatNotification extends BaseNotification {

    /**
     * Glide target of the most recent cover load; replaced on every CoverLoader run.
     */
    private Target<Bitmap> coverTarget;

    Target getCoverTarget() {
        return coverTarget;
    }

    void setCoverTarget(Target coverTarget) {
        this.coverTarget = coverTarget;
    }

    @Override
    public synchronized void update() {
        cancelled = false;

        final Song song = service.getSong();
        final boolean isPlaying = service.isPlaying();
        final Intent nowPlayingIntent = new Intent(service, FloatingPlayerActivity.class);
        nowPlayingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nowPlayingIntent.setAction("FLOAT_PLAYER_ACTION_SHOW_ACTIVITY");
        // Request code 0 with the same intent identity means each update reuses the same
        // PendingIntent; the flags come from MusicUtils.
        final PendingIntent clickIntent = PendingIntent.getActivity(service, 0, nowPlayingIntent, MusicUtils.getPendingIntentFlags());
        final int imageSize = service.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);

        service.postToMain(new CoverLoader(this, song, imageSize, isPlaying, clickIntent));
    }

    /**
     * Play/pause and close are wired on both layouts; rewind only on the expanded one, which is
     * the only layout that gets a rewind icon.
     */
    void bindPlayerButtons(RemoteViews collapsedViews, RemoteViews expandedViews) {

        PendingIntent playPauseAction = getPlayPausePendingIntent();
        collapsedViews.setOnClickPendingIntent(R.id.action_play_pause, playPauseAction);
        expandedViews.setOnClickPendingIntent(R.id.action_play_pause, playPauseAction);

        PendingIntent closeAction = getClosePendingIntent();
        collapsedViews.setOnClickPendingIntent(R.id.action_close, closeAction);
        expandedViews.setOnClickPendingIntent(R.id.action_close, closeAction);

        PendingIntent previousAction = getPreviousPendingIntent();
        expandedViews.setOnClickPendingIntent(R.id.action_pre_10s, previousAction);
    }

    /**
     * Scales the drawable's intrinsic size, truncating to int. For example, 24x24 at 1.5 gives
     * 36x36, and 25 gives 37. A drawable with no intrinsic size (-1) yields a negative width,
     * which Bitmap.createBitmap rejects with an exception.
     */
    static Bitmap drawableToBitmap(Drawable drawable, float times) {
        return createScaledBitmap(drawable
                , (int) (drawable.getIntrinsicWidth() * times)
                , (int) (drawable.getIntrinsicHeight() * times));
    }

    private static Bitmap createScaledBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole bitmap, so the drawable is stretched to fill it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
