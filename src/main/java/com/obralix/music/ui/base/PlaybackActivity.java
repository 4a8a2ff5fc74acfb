/*
 * Binds the activity to the music service and turns service events and broadcasts into
 * PlayerCallback calls that fan out to registered listeners. Connecting to the service registers a
 * local receiver for play-state broadcasts, and disconnecting unregisters it. A shared progress
 * view is shown while numbered loading requests are open: 2 for a recreated service and 3 for a
 * queue restore. It is hidden only when the last open request is released. After the activity has
 * been paused once, each later resume asks MusicPlayer to recreate the service and runs that
 * loading handshake again.
 */
package com.obralix.music.ui.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.toh.mp3.music.player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.main.MainActivity;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import player.callback.PlayerCallback;

/**
 * Activity for playback state synchronization with MusicService.
 */
public abstract class PlaybackActivity extends BaseActivity implements PlayerCallback {
    /**
     * Placeholder value for the listener map; only the keys matter, so the map works as a
     * concurrent set.
     */
    private final Object listenerMarker = new Object();
    /**
     * Iterating a ConcurrentHashMap key set does not throw if a listener is added or removed
     * during a callback, for example a fragment removing itself in onPause.
     */
    private final ConcurrentHashMap<PlayerCallback, Object> listeners = new ConcurrentHashMap<>();
    private QueueRestoreReceiver queueRestoreReceiver;
    private PlaybackStateReceiver playStateReceiver;
    /**
     * Tracks whether playStateReceiver is registered with LocalBroadcastManager, so register and
     * unregister each happen at most once per connection.
     */
    private boolean receiverRegistered;
    /**
     * Set on the first onPause and not cleared in this class, so only the very first onResume
     * skips service recreation.
     */
    private boolean wasPaused = false;
    /**
     * Set once onPrevious runs while the loader is visible; together with loadingPendingOnStart it
     * forms the two-sided handshake that closes request 2.
     */
    private boolean loadingPendingOnResume = false;
    /**
     * Set once onNext2 or onSeekStart runs while the loader is visible.
     */
    private boolean loadingPendingOnStart = false;
    /**
     * Mirrors the last visibility set through setLoadingViewVisible; the callbacks and the delayed
     * task read it to decide whether to try hiding.
     */
    private boolean loadingVisible = false;
    /**
     * Open loading request ids; the view stays visible while any remain, and re-adding an id
     * already present has no extra effect.
     */
    protected HashSet<Integer> loadingRequests = new HashSet<>();
    /**
     * Handle from bindMusicService, kept so onDestroy can unbind the same connection.
     */
    private MusicPlayer.ServiceBinding musicServiceToken;

    /**
     * A null view returns early, so loadingVisible is left unchanged when the layout has no
     * progress view.
     */
    private void setLoadingViewVisible(View loadingView, boolean visible) {
        if (loadingView == null) return;
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
            loadingVisible = true;
        } else {
            loadingView.setVisibility(View.GONE);
            loadingVisible = false;
        }
    }

    @Override
    public void onPlay2() {
        // Runs on service disconnect; dropping the receiver here means the next connect, through
        // onPrevious, can register a fresh one.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playStateReceiver);
            receiverRegistered = false;
        }
        // Each callback forwards the same event to every listener present at iteration time; the
        // order among listeners is not defined.
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onPlay2();
            }
        }
    }

    @Override
    public void onPause2() {
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onPause2();
            }
        }
    }

    @Override
    public void onResume2() {
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onResume2();
            }
        }
    }

    @Override
    public void onStop2() {
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onStop2();
            }
        }
    }

    @Override
    public void onNext2() {
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onNext2();
            }
        }
        // Request 2 closes only when both sides of the handshake have been seen; if onPrevious
        // already set loadingPendingOnResume, this call hides it now, otherwise it only records
        // its own side.
        if (loadingVisible) {
            loadingPendingOnStart = true;
            if (loadingPendingOnResume) {
                View loadingView = findViewById(R.id.progress_loading);
                PlaybackActivity.this.hideLoading(loadingView, 2);
            }
        }
    }

    @Override
    public void onPrevious() {
        if (!receiverRegistered) { // avoid registering the receiver twice
            // Rebuilt on each connect; the receiver holds the activity weakly, so a pending
            // broadcast cannot keep a finished activity alive.
            playStateReceiver = new PlaybackStateReceiver(PlaybackActivity.this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.toh.mp3.music.player.playstatechanged");
            filter.addAction("com.toh.mp3.music.player.shufflemodechanged");
            filter.addAction("com.toh.mp3.music.player.autonextmodechanged");
            filter.addAction("com.toh.mp3.music.player.repeatmodechanged");
            filter.addAction("com.toh.mp3.music.player.metachanged");
            filter.addAction("com.toh.mp3.music.player.queuechanged");
            filter.addAction("com.toh.mp3.music.player.queuechangedempty");
            filter.addAction("com.toh.mp3.music.player.mediastorechanged");
            filter.addAction("com.toh.mp3.music.player.playingchangedpos");
            // LocalBroadcastManager delivers only in-process broadcasts, so these actions must be
            // sent through the same manager to arrive here.
            LocalBroadcastManager.getInstance(this).registerReceiver(playStateReceiver, filter);
            receiverRegistered = true;
        }
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onPrevious();
            }
        }
        // Mirror of the check in onNext2: onPrevious supplies the resume side, and a hide happens
        // only if the start side is already set.
        if (loadingVisible) {
            loadingPendingOnResume = true;
            if (loadingPendingOnStart) {
                View loadingView = findViewById(R.id.progress_loading);
                PlaybackActivity.this.hideLoading(loadingView, 2);
            }
        }
    }

    @Override
    public void onShuffle() {
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onShuffle();
            }
        }
    }

    @Override
    public void onRepeat() {
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onRepeat();
            }
        }
    }

    @Override
    public void onSeekStart() {
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onSeekStart();
            }
        }
        // Same handshake side as onNext2, so a queue-change broadcast routed here can also
        // complete request 2.
        if (loadingVisible) {
            loadingPendingOnStart = true;
            if (loadingPendingOnResume) {
                View loadingView = findViewById(R.id.progress_loading);
                PlaybackActivity.this.hideLoading(loadingView, 2);
            }
        }
    }

    @Override
    public void onSeekEnd() {
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onSeekEnd();
            }
        }
    }

    @Override
    public void onComplete() {
        for (PlayerCallback listener : listeners.keySet()) {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public void addListener(PlayerCallback listener) {
        // ConcurrentHashMap rejects null keys, so null listeners are skipped here instead of
        // letting put throw.
        if (listener != null) {
            listeners.put(listener, listenerMarker);
        }
    }

    public void removeListener(PlayerCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so queue-restore loading follows the
     * whole activity lifetime rather than the service connection.
     */
    public class QueueRestoreReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions other than these two fall through without effect.
            switch (action) {
                case "com.toh.mp3.music.player.startrestorequeue":
                    PlaybackActivity.this.showRestoreLoading();
                    break;
                case "com.toh.mp3.music.player.endrestorequeue":
                    PlaybackActivity.this.hideRestoreLoading();
                    break;
            }
        }
    }

    /**
     * Static, so it has no hidden reference to the outer activity; the only link is the
     * WeakReference.
     */
    private static final class PlaybackStateReceiver extends BroadcastReceiver {
        private final WeakReference<PlaybackActivity> activityRef;

        public PlaybackStateReceiver(PlaybackActivity playbackActivity) {
            this.activityRef = new WeakReference<>(playbackActivity);
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlaybackActivity playbackActivity = this.activityRef.get();
            // If the activity has already been collected, the broadcast is ignored.
            if (playbackActivity != null) {
                // Each state action is forwarded to exactly one callback as listed; changing a
                // case changes which listener method runs for that broadcast.
                switch (action) {
                    case "com.toh.mp3.music.player.playstatechanged":
                        playbackActivity.onResume2();
                        break;
                    case "com.toh.mp3.music.player.metachanged":
                        playbackActivity.onPause2();
                        break;
                    case "com.toh.mp3.music.player.queuechanged":
                        playbackActivity.onSeekStart();
                        break;
                    case "com.toh.mp3.music.player.playingchangedpos":
                        playbackActivity.onStop2();
                        break;
                    case "com.toh.mp3.music.player.shufflemodechanged":
                        playbackActivity.onRepeat();
                        break;
                    case "com.toh.mp3.music.player.autonextmodechanged":
                        playbackActivity.onShuffle();
                        break;
                    case "com.toh.mp3.music.player.repeatmodechanged":
                        playbackActivity.onComplete();
                        break;
                    case "com.toh.mp3.music.player.queuechangedempty":
                        playbackActivity.onNext2();
                        break;
                    case "com.toh.mp3.music.player.mediastorechanged":
                        playbackActivity.onSeekEnd();
                        break;
                }

            }
        }
    }

    /**
     * Hides only when this exact request was open and was the last one. Example: requests {2, 3};
     * hideLoading(v, 3) leaves {2} and the view visible, and a later hideLoading(v, 2) empties the
     * set and sets it GONE. Closing an id that is not open does nothing.
     */
    protected void hideLoading(View loadingView, int req) {
        if (loadingView == null) return;
        if (PlaybackActivity.this.loadingRequests.remove(req)) {
            if (PlaybackActivity.this.loadingRequests.size() == 0) {
                PlaybackActivity.this.setLoadingViewVisible(loadingView, false);
            }
        }
    }

    protected void showLoading(View loadingView, int req) {
        // With a null view the request is not recorded, so a later hide for the same id finds
        // nothing to remove.
        if (loadingView == null) return;
        PlaybackActivity.this.setLoadingViewVisible(loadingView, true);
        PlaybackActivity.this.loadingRequests.add(req);
    }

    protected void hideRestoreLoading() {
        View loadingView = findViewById(R.id.progress_loading);
        PlaybackActivity.this.hideLoading(loadingView, 3);
    }

    protected void showRestoreLoading() {
        // While a service-recreation load (request 2) is open, no restore request is opened, and
        // the later hideRestoreLoading finds no 3 to remove.
        if (!PlaybackActivity.this.loadingRequests.contains(2)) {
            View loadingView = findViewById(R.id.progress_loading);
            PlaybackActivity.this.showLoading(loadingView, 3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queueRestoreReceiver = new QueueRestoreReceiver();
        IntentFilter queueRestoreFilter = new IntentFilter();
        queueRestoreFilter.addAction("com.toh.mp3.music.player.startrestorequeue");
        queueRestoreFilter.addAction("com.toh.mp3.music.player.endrestorequeue");
        // Registered as not exported, so other apps cannot deliver these actions to this receiver.
        androidx.core.content.ContextCompat.registerReceiver(this, queueRestoreReceiver, queueRestoreFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        // Sets the static serviceDestroying flag before binding, and only for MainActivity
        // launched with the extra.
        if (this instanceof MainActivity
                && getIntent() != null
                && getIntent().hasExtra("CURCOR_SONG_KEY")) {
            MusicService.serviceDestroying = true;
        }
        // Service connect and disconnect are routed into onPrevious and onPlay2, which register
        // and unregister the state receiver and dispatch to listeners.
        musicServiceToken = MusicPlayer.bindMusicService(this, new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                PlaybackActivity.this.onPrevious();
            }

            public void onServiceDisconnected(ComponentName className) {
                PlaybackActivity.this.onPlay2();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding happens after super.onDestroy, and the local receiver is released too, in case
        // no disconnect callback ran.
        MusicPlayer.unbindFromService(musicServiceToken);
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playStateReceiver);
            receiverRegistered = false;
        }
        // Pairs with the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(queueRestoreReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation skips recreation, since binding already happened in
        // onCreate.
        if (!wasPaused) return;
        MusicPlayer.recreateService(this, new MusicPlayer.ServiceRecreateListener() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder ibinder) {
                PlaybackActivity.this.onPrevious();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceRecreated() {
                // Opens request 2 and clears both handshake flags, so only the onPrevious and
                // onNext2 or onSeekStart calls that follow this recreation can close it.
                View loadingView = findViewById(R.id.progress_loading);
                PlaybackActivity.this.showLoading(loadingView, 2);
                PlaybackActivity.this.loadingPendingOnStart = false;
                PlaybackActivity.this.loadingPendingOnResume = false;
                // Fallback: after 3000 ms request 2 is closed if the loader is still visible, even
                // when the handshake never completed. The task is posted to a Handler on the
                // calling thread's looper.
                new Handler().postDelayed(() -> {
                    if (PlaybackActivity.this.loadingVisible) {
                        View v = findViewById(R.id.progress_loading);
                        PlaybackActivity.this.hideLoading(v, 2);
                    }
                }, 3000);
            }
        });
    }
}
