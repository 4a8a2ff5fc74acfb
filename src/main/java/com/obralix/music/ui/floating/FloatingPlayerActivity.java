/*
 * Plays one audio file through FloatPlayerService, which openIntent both starts and binds.
 * openIntent turns the intent into a readable path, loadSong builds a Song for it, and applySong
 * gives that song to the service once it is bound and registers the activity as its
 * PlayerCallback. The service's callbacks refresh the play icon and progress, and a 500 ms poll
 * keeps the seek bar moving while the activity is visible. The notification action carries no
 * file, so it binds first, and onServiceConnected re-runs openIntent to show whatever song the
 * service already has.
 */
package com.obralix.music.ui.floating;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.screen_event.audio.FloatingEv;
import com.obralix.music.services.float_player.FloatPlayerService;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;
import com.utility.UtilsLib;

import java.io.File;

import analytics.FirebaseEvents;
import butterknife.ButterKnife;
import image.ImageLoader;
import locale.LocaleManager;

/**
 * Small player for an audio file opened from outside the app (a VIEW intent). The file plays in
 * FloatPlayerService, apart from the library queue; "open in app" hands it to the main player.
 */
public class FloatingPlayerActivity extends BaseActivity implements FloatPlayerService.PlayerCallback {

    /**
     * Static, so it is shared by all instances. It is true between onResume and onPause, and it
     * also decides whether updateProgress schedules the next poll.
     */
    private static boolean activityVisible = false;

    /**
     * These views are read only after onCreate has called ButterKnife.bind.
     */
    ImageView ivBackground;
    FrameLayout mProgressLoading;
    View mainScreen;
    ImageView ivAlbumArt;
    TextView tvTitle;
    TextView tvArtist;
    ImageView play_play;
    TextView play_elapsed_time;
    AppCompatSeekBar play_progress;
    TextView play_total_time;
    TextView tvOpenHint;
    TextView tvOpenHintExplain;
    CardView cvImage;
    LinearLayout llBannerBottom;
    View aPlayerController;
    View tvNeedPermission;

    /**
     * Stays null until openIntent finds a readable path. onServiceConnected uses that null to
     * choose between applySong and re-running openIntent.
     */
    private Song song;
    private FloatPlayerService service;
    /**
     * True once bindService succeeds. It stops a second bind and tells onDestroy whether to
     * unbind.
     */
    private boolean bound;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so removeCallbacks can cancel a pending poll.
     */
    private final Runnable progressTask = this::updateProgress;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((FloatPlayerService.LocalBinder) binder).getService();
            // A song that loaded before binding finished is applied now. Otherwise openIntent runs
            // again with service set, which serves the notification action that was waiting for
            // it.
            if (song != null) applySong();
            else openIntent(getIntent());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With service null, each control handler and updateProgress returns without acting.
            service = null;
        }
    };

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    private static String[] getStoragePermissions() {
        // From TIRAMISU on, audio files need READ_MEDIA_AUDIO in place of READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_AUDIO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_player);
        ButterKnife.bind(this);
        play_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips the setProgress calls made by updateProgress, so polling never
                // triggers a seek.
                if (fromUser && service != null) service.seekToAndNotify(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        openIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets a later onServiceConnected read the new one through getIntent.
        setIntent(intent);
        openIntent(intent);
    }

    /**
     * Without the storage permission only the permission message shows; the file cannot be read.
     * The notification's tap has no file: it shows the one the service plays, once bound.
     */
    private void openIntent(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        boolean shown = uri == null && intent != null && "FLOAT_PLAYER_ACTION_SHOW_ACTIVITY".equals(intent.getAction());
        // For the notification action the service's song is unknown until binding completes, so
        // the method returns here and onServiceConnected calls it again.
        if (shown && service == null) {
            if (!bound) bound = bindService(new Intent(this, FloatPlayerService.class), connection, Context.BIND_AUTO_CREATE);
            return;
        }
        boolean granted = PermissionUtils.isGranted(getStoragePermissions());
        tvNeedPermission.setVisibility(granted ? View.GONE : View.VISIBLE);
        aPlayerController.setVisibility(granted ? View.VISIBLE : View.GONE);
        // Without the permission the path is null. A file intent resolves its Uri, while the
        // notification action takes the service's current song, or null when there is none.
        String path = !granted ? null : !shown ? MusicUtils.getPathFromUri(this, uri) : service.getSong() != null ? service.getSong().data : null;
        if (path == null || !new File(path).canRead()) {
            // Without the permission the activity stays open and shows only the permission
            // message. With it, an unresolvable or unreadable file gives a toast and closes the
            // activity.
            if (granted) {
                UtilsLib.showToast(this, getString(R.string.str_unplayable_file));
                finish();
            }
            return;
        }
        song = loadSong(path);
        tvTitle.setText(song.title);
        tvArtist.setText(song.artistName);
        ImageLoader.ImageRequestBuilder.from(Glide.with(this), song).ignoreMediaStore(true).asBitmap().build().into(ivAlbumArt);

        // Starting the service as well as binding it keeps it running after onDestroy unbinds.
        // Only stopService calls end it.
        Intent serviceIntent = new Intent(this, FloatPlayerService.class).setAction("com.toh.mp3.music.player.init_service");
        startService(serviceIntent);
        // An already bound service, for example on onNewIntent, takes the song at once.
        if (service != null) {
            applySong();
        } else if (!bound) {
            bound = bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * A new file replaces what the service was playing; the same file keeps playing.
     */
    private void applySong() {
        service.setCallback(this);
        // Songs are compared by path, and TextUtils.equals tolerates a null path.
        if (service.getSong() == null || !TextUtils.equals(service.getSong().data, song.data)) {
            service.setSong(song);
            service.prepareSong();
        }
        updatePlayButton(service.isPlaying());
        updateProgress();
    }

    /**
     * The media store's row for the file when it has one (its id lets the main player open it),
     * else the file's own tags.
     */
    private Song loadSong(String path) {
        // The cursor reads below use these positions: 0 id, 1 title, 2 artist, 3 album, 4 album
        // id, 5 duration.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new Song(cursor.getInt(0), cursor.getString(1), 0, 0, cursor.getLong(5), path,
                        new File(path).lastModified(), cursor.getLong(4), cursor.getString(3), 0, cursor.getString(2));
            }
        } catch (Exception ignored) {
        }
        String title = null, artist = null, album = null;
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            // METADATA_KEY_DURATION is a millisecond count returned as a string. A missing value
            // leaves duration at 0.
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (length != null) duration = Long.parseLong(length);
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // With no title tag the file name is used, so "song.mp3" shows as the title.
        if (TextUtils.isEmpty(title)) title = new File(path).getName();
        return new Song(-1, title, 0, 0, duration, path, new File(path).lastModified(), 0, album, 0, artist);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        // Restarts the poll that onPause stopped, because activityVisible is now true.
        updateProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        // The poll is stopped while hidden, and updateProgress will not reschedule it.
        progressHandler.removeCallbacks(progressTask);
    }

    @Override
    protected void onDestroy() {
        progressHandler.removeCallbacks(progressTask);
        // Dropping the callback stops the service from calling into the destroyed activity.
        if (service != null) service.setCallback(null);
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }

    private void updateProgress() {
        // Cancelling first keeps at most one poll pending when several callbacks call this
        // together.
        progressHandler.removeCallbacks(progressTask);
        if (service == null) return;
        // Negative values from the service are clamped to 0 before they reach the seek bar and the
        // labels.
        int duration = Math.max(service.getDuration(), 0);
        int position = Math.max(service.getPosition(), 0);
        play_progress.setMax(duration);
        play_progress.setProgress(position);
        play_elapsed_time.setText(MusicUtils.formatDuration(position));
        play_total_time.setText(MusicUtils.formatDuration(duration));
        // The poll repeats every 500 ms, but only while visible.
        if (activityVisible) progressHandler.postDelayed(progressTask, 500);
    }

    private void updatePlayButton(boolean playing) {
        play_play.setImageResource(playing ? R.drawable._ic_player_pause : R.drawable._ic_player_play);
    }

    private void seekBy(int delta) {
        if (service == null) return;
        // The target is clamped to the range from 0 to the duration. At 5000 ms, -10000 gives 0.
        // At 170000 ms with a 180000 ms duration, +30000 gives 180000.
        int position = Math.max(service.getPosition() + delta, 0);
        service.seekToAndNotify(Math.min(position, Math.max(service.getDuration(), 0)));
        updateProgress();
    }

    void onPlay() {
        if (service == null) return;
        // Which call is made depends on the service's current state.
        if (service.isPlaying()) {
            service.pausePlayback(true);
            FirebaseEvents.logClickEvent(FloatingEv.PAUSE);
        } else {
            service.startPlayback();
            FirebaseEvents.logClickEvent(FloatingEv.PLAY);
        }
    }

    /**
     * Hands the file to the main player at the current position, when the media store knows it.
     */
    void onOpenHintClick() {
        FirebaseEvents.logClickEvent(FloatingEv.OPEN_PLAYER);
        // The click is logged even when nothing is handed over, which happens when no song is
        // loaded or its cursorId is not positive.
        if (song == null || song.cursorId <= 0) return;
        Intent intent = new Intent(this, LocaleManager.getMainActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CURCOR_SONG_KEY", song.cursorId);
        if (service != null) {
            // The position is read before stopService so the main player can resume at the same
            // point.
            intent.putExtra("OPEN_WITH_POSITION_SONG_KEY", service.getPosition());
            service.stopService();
        }
        startActivity(intent);
        finish();
    }

    void onPlayaction_prev_10() {
        seekBy(-10_000);
        FirebaseEvents.logClickEvent(FloatingEv.BW10);
    }

    void onPlayaction_prev_30() {
        seekBy(-30_000);
        FirebaseEvents.logClickEvent(FloatingEv.BW30);
    }

    void onPlayaction_next_30() {
        seekBy(30_000);
        FirebaseEvents.logClickEvent(FloatingEv.FW30);
    }

    void onPlayaction_next_10() {
        seekBy(10_000);
        FirebaseEvents.logClickEvent(FloatingEv.FW10);
    }

    void onPlayClose() {
        FirebaseEvents.logClickEvent(FloatingEv.CLOSE);
        // Stopping the service ends playback along with the activity, unlike a plain back press.
        if (service != null) service.stopService();
        finish();
    }

    @Override
    public void onTrackCompleted() {
        // Completion shows the play icon and a final progress update.
        updatePlayButton(false);
        updateProgress();
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        updatePlayButton(playing);
        updateProgress();
    }

    /**
     * 1: the file could not be opened, 2: no audio focus, 3: stopped.
     */
    @Override
    public void onStateChanged(int state) {
        // State 1 closes the player and stops the service. Every other state only resets the play
        // icon.
        if (state == 1) {
            UtilsLib.showToast(this, getString(R.string.str_unplayable_file));
            if (service != null) service.stopService();
            finish();
        } else {
            updatePlayButton(false);
        }
    }
}
