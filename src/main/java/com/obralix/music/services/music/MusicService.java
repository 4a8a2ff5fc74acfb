/*
 * Runs background music playback around two lists: songQueue, the queue in the order the user
 * built it, and playOrder, the order tracks actually play in (a shuffled copy when shuffle is on),
 * with queuePosition indexing playOrder. Track opening, gapless handover, audio focus and volume
 * fades go through PlaybackHandler on its own thread. Init, sleep-timer ticks and deferred work
 * run on serviceHandler, and queue snapshots are written on a third thread. Changes flow through
 * notifyChange and handleStateChange into the media session, notification, widgets and broadcasts.
 * onCreate must run first, and mediaPlayer is created asynchronously, so it can be null early.
 */
package com.obralix.music.services.music;

import androidx.media.MediaBrowserServiceCompat;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.content.ContextCompat;

import analytics.AdsRemoteConfig;
import analytics.AdsSettings;
import analytics.FirebaseEvents;
import image.BlurTransformation;
import image.ImageLoader;
import audiobook.AudioBookCache;
import app.config.DebugFlags;
import app.di.AppModule;
import app.player.AudioPlayer;
import audio.equalizer.EqualizerController;
import app.shake.ShakeDetector;
import app.shake.ShuffleHelper;
import app.media.IntervalPreferences;
import launch.LaunchState;
import tabs.LocaleHelper;
import logging.DebugLog2;
import app.music.notification.CustomNotification;
import app.music.notification.MediaNotification;
import app.music.notification.MusicNotificationManager;
import app.player.MusicPlayer;
import app.media.DisplaySizeUtils;
import store.SongRepository;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsCacheLoader;
import com.obralix.ads.AdsConfig;
import ads.AdsHelper;
import com.obralix.music.BaseApplication;
import com.obralix.music.app_widgets.AppWidget_2x1;
import com.obralix.music.app_widgets.AppWidget_3x1;
import com.obralix.music.app_widgets.AppWidget_4x1_Card;
import com.obralix.music.app_widgets.AppWidget_4x1_Classic;
import com.obralix.music.app_widgets.AppWidget_4x2;
import com.obralix.music.app_widgets.AppWidget_4x5;
import com.obralix.music.app_widgets.AppWidget_5x1;
import com.obralix.music.app_widgets.AppWidget_5x2;
import com.obralix.music.app_widgets.AppWidget_5x5;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue_1;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue_2;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.helper.LibraryListBuilder;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.video.player.VideoPlayerUtils;
import com.obralix.music.utils.DateTimeUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The four interfaces feed four kinds of event into this class: preference changes, player
 * callbacks (onNextStarted, onNoNextPlayer, onPlaybackError), serviceHandler messages delivered to
 * onMessage (the sleep timer), and bluetooth profile proxy callbacks.
 */
@SuppressLint("CheckResult")
public class MusicService extends MediaBrowserServiceCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
        MusicPlayer.PlayerListener, WeakHandler.MessageReceiver, BluetoothProfile.ServiceListener {
    /**
     * Set in onDestroy and static, so it outlives this instance. If restoreQueue finds no usable
     * saved queue while it is set, it clears the flag instead of loading the whole library as a
     * default queue.
     */
    public static volatile boolean serviceDestroying;
    public static final String TAG = "MusicService";
    /**
     * When non-null, restoreQueue copies playOrder, songQueue and queuePosition from this instance
     * instead of reading storage, then nulls it so the hand-over is used once.
     */
    public static MusicService sInstance;
    /**
     * In-process half of a two-part guard: the previous-track hint toast is shown only if both
     * this flag and the persisted MusicUtils flag are unset.
     */
    public static boolean hasShownPreviousHint;
    /**
     * onSongsLoaded calls notifyAll on this after filling the queue from the library, including
     * when the library is empty, so threads that wait on it are released in either case.
     */
    public static final Object sQueueLock = new Object();

    private ContentObserver mediaStoreObserver;
    /**
     * Set after restoreQueue opens a track without playing it. The next successful play() sends
     * the deferred metachanged and clears it; openTrackAt also clears it.
     */
    private boolean metaChangePending;
    private Handler mainHandler;
    private Handler bluetoothHandler;
    private ShakeDetector motionSensor;
    private SimpleTarget<Bitmap> artworkTarget;
    private BluetoothDevice connectedDevice;
    /**
     * Volatile because initPlayer assigns it on the service thread and releaseResources nulls it,
     * while the playback, main and service threads read it; most readers copy or null-check it
     * first.
     */
    private volatile MusicPlayer mediaPlayer;
    /**
     * Swapped between checkBluetoothConnection and checkBluetoothOutput so that a delayed retry
     * repeats whichever stage of the bluetooth check is current.
     */
    Runnable bluetoothCheckRunnable;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * 0 is off and 1 is on, as toggleShuffle's toasts show; persisted under SHUFFLE_MODE.
     */
    private int shuffleMode;
    /**
     * Song id taken from a queue-widget click in onStartCommand and consumed by processAction;
     * reset to -1 once it has started a different song.
     */
    private long widgetSongId;
    /**
     * 0 off, 1 repeat all, 2 repeat one (matching toggleRepeat's toasts). With 3, getNextPosition
     * returns -1 for a natural advance and PlaybackHandler stops after the current track.
     * Persisted under REPEAT_MODE.
     */
    private int repeatMode;
    private boolean autoNextMode;
    /**
     * True once the first restore finished or was skipped. Headset and bluetooth handlers check it
     * so that they do not load a default queue while a saved one is still being restored.
     */
    private boolean queueRestored;
    /**
     * Volatile because playOrLoadSongs polls it from a separate thread while
     * restoreQueueAndProcess clears it on the main thread.
     */
    private volatile boolean restoringQueue;
    /**
     * Remember whether playback was running when a transient focus loss or a duck paused it, so a
     * later focus gain can resume. pause() clears both, so the focus handler sets them after
     * calling pause.
     */
    private boolean shouldPlayOnFocusGain;
    private boolean shouldPlayOnDuckChange;
    private MusicNotificationManager notificationHelper;
    private AudioManager audioManager;
    private MediaSessionCompat mediaSession;
    /**
     * Looper of the MusicService HandlerThread; carries sleep-timer message 100 to onMessage and
     * runs the posted init, restore and broadcast work.
     */
    private WeakHandler<MusicService> serviceHandler;
    private PowerManager.WakeLock wakeLock;
    /**
     * Serializes player commands on the PlaybackHandler thread; the message codes are listed in
     * its handleMessage.
     */
    private PlaybackHandler playbackHandler;
    private Bitmap defaultCoverBitmap;
    /**
     * The last song list sent to a browse client by toMediaItems. playBrowseSongById resolves a
     * media id against it, so a play request refers to whatever list was browsed last.
     */
    private List<Song> browseSongs;
    /**
     * Throttles the unplayable-file toast during the initial queue to at most one per 3000 ms.
     */
    private long lastToastTime;
    /**
     * Set when removeFromQueue edits the lists on the playback thread. pause() and the
     * end-of-queue branch of PlaybackHandler flush it with saveQueueAsync.
     */
    private boolean queueNeedsSave;
    /**
     * Result of the file check that openTrackAt makes when a track of the initial queue fails to
     * open; openTrack then removes the track only if the file is gone.
     */
    private boolean currentFileExists;
    private BluetoothProfile bluetoothProfile;
    private AudioFocusRequest audioFocusRequest;
    private AudioAttributes audioAttributes;
    private QueueSaveHandler queueSaveHandler;
    private HandlerThread playbackThread;
    private HandlerThread serviceThread;
    private HandlerThread queueSaveThread;
    /**
     * Created lazily by startDurationTracking on the looper of the thread that first calls it, and
     * runs durationRunnable. openCurrent and pause clear it so a stale countdown does not fire for
     * another track.
     */
    private Handler positionHandler;
    /**
     * Debounces the saving of the track position and the public playstatechanged broadcast after
     * seeks.
     */
    private PlaybackNotifier storeWatcher;
    /**
     * Lets the noisy-output receiver be registered once, on the first successful start, and
     * unregistered once in onDestroy.
     */
    private boolean noisyReceiverRegistered;

    /**
     * Returned by onBind for in-app binds; media-browser binds get the base class binder instead.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * One shared instance per widget layout. updateWidgets pushes every broadcast action to all of
     * them, while widgetUpdateReceiver refreshes just the layout named in its request.
     */
    private final AppWidget_4x5 appWidget4x5 = AppWidget_4x5.getInstance();
    private final AppWidget_4x1_Classic appWidget4x1Classic = AppWidget_4x1_Classic.getInstance();
    private final AppWidget_4x2 appWidget4x2 = AppWidget_4x2.getInstance();
    private final AppWidget_4x1_Card appWidget4x1Card = AppWidget_4x1_Card.getInstance();
    private final AppWidget_5x5 appWidget5x5 = AppWidget_5x5.getInstance();
    private final AppWidget_5x2 appWidget5x2 = AppWidget_5x2.getInstance();
    private final AppWidget_5x1 appWidget5x1 = AppWidget_5x1.getInstance();
    private final AppWidgetQueue_1 queueWidget1 = AppWidgetQueue_1.getInstance();
    private final AppWidgetQueue_2 queueWidget2 = AppWidgetQueue_2.getInstance();
    private final AppWidget_2x1 appWidget2x1 = AppWidget_2x1.getInstance();
    private final AppWidget_3x1 appWidget3x1 = AppWidget_3x1.getInstance();

    /**
     * playOrder equals songQueue when shuffle is off and is a shuffled copy when it is on.
     * queuePosition, nextPosition and every play index refer to this list.
     */
    private ArrayList<Song> playOrder = new ArrayList<>();
    /**
     * Kept in the user's order. setShuffleMode(0) rebuilds playOrder from it, and updateQueueItems
     * shows it to the session.
     */
    private ArrayList<Song> songQueue = new ArrayList<>();
    /**
     * -1 means no current track; getSongAt maps it and any out-of-range index to Song.EMPTY_SONG.
     */
    private int queuePosition = -1;
    /**
     * Index that prepareNext handed to the gapless next player; PlaybackHandler message 2 adopts
     * it as queuePosition when that player takes over.
     */
    private int nextPosition = -1;
    /**
     * The song play() last started. It is compared by reference with getCurrentSong() to detect a
     * new track, which enables seek restore and history updates. Message 1 and clearQueue null it
     * so the next play counts as a new track.
     */
    private Song currentSong = null;
    private boolean notificationInitialized = false;
    /**
     * Set in onDestroy; postToMainThread then drops work instead of posting it.
     */
    private boolean destroyed = false;
    /**
     * True until openQueue installs a queue. While true, the queue is the restored one, and a
     * failing track is treated differently by openTrackAt and openTrack.
     */
    private boolean isInitialQueue = true;
    private boolean isServiceStarted = false;

    /**
     * Forwards each focus change as PlaybackHandler message 6 with the AudioManager code in arg1,
     * so it is handled on the playback thread in order with other player commands.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus loss caused by a full-screen ad is ignored
            if (focusChange == -1 && AdsConfig.getInstance().isFullScreenAdShowing()) {
                return;
            }
            playbackHandler.obtainMessage(6, focusChange, 0).sendToTarget();
        }
    };
    private final IntentFilter becomingNoisyFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
    /**
     * Pauses when the platform reports that audio output is about to become noisy, such as
     * headphones being unplugged, but only when the pause-on-disconnect preference is on.
     */
    private final BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")
                    && PreferenceHelper.isPauseOnDisconnect(context)) {
                pause();
            }
        }
    };
    /**
     * Reacts only to a plug event (state above 0), after the queue is restored, and when the
     * notification-on-connect setting or the auto-play preference allows it. An idle empty queue
     * gets the library loaded without playing; otherwise the notification is shown.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("state", 0) > 0 && queueRestored && shouldShowNotificationOnConnect()) {
                if (!isPlaying() && getPlayingQueue().isEmpty()) {
                    loadDefaultQueue();
                } else {
                    showNotification();
                }
            }
        }
    };
    private final IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
    private boolean headsetRegistered = false;
    private final Handler adsHandler = new Handler(Looper.getMainLooper());
    public CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * A link-level connect remembers the device and requests a profile proxy. The proxy arrives in
     * onServiceConnected, which starts the polling chain. A disconnect cancels any pending checks
     * and forgets the device.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("MissingPermission")
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (device != null) {
                    connectedDevice = device;
                    BluetoothAdapter adapter = getBluetoothAdapter();
                    adapter.getProfileProxy(MusicService.this, MusicService.this, 2);
                }
            } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                bluetoothHandler.removeCallbacksAndMessages(null);
                connectedDevice = null;
            }
        }
    };
    private final BroadcastReceiver gaplessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.toh.mp3.music.player.gapless_changed".equals(intent.getAction())) {
                boolean enabled = intent.getBooleanExtra("GAPLESS_VALUE", false);
                // Acts only when the broadcast value matches the stored preference, so an
                // out-of-date broadcast is not applied. On, the next track is prepared; off, the
                // player's queued next source is cleared.
                if (enabled == PreferenceHelper.isGaplessPlayback(MusicService.this)) {
                    if (enabled) {
                        schedulePrepareNext();
                    } else if (mediaPlayer != null) {
                        mediaPlayer.setNextDataSource(null);
                    }
                }
            }
        }
    };
    private boolean bluetoothReceiverRegistered = false;
    /**
     * Stored once so that removeCallbacks in scheduleCacheAds and scheduleRefreshAds can cancel
     * the very instance that was posted.
     */
    private final Runnable cacheAdsRunnable = this::cacheAds;
    private final Runnable refreshAdsRunnable = this::refreshAds;
    /**
     * Recorded by a forced skipToNext. If the same song is later started again by play(), it
     * resumes here, provided the position is more than 10 s from both ends of the track.
     */
    private long lastSkippedSongId = -1L;
    private long lastSkippedPosition = 0L;
    /**
     * Last speed set through setPlaybackSpeed; openTrack applies it again after a new track opens,
     * because opening resets the player.
     */
    public float playbackSpeed = 1.0F;
    private final BroadcastReceiver refreshAdsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals("com.toh.mp3.music.player.refresh_ads")) {
                // Restarts both ad timers 2 s from now, replacing whatever was pending.
                refreshCacheAds(2L);
            }
        }
    };
    private final CurrentDurationRunnable durationRunnable = new CurrentDurationRunnable();
    private final BroadcastReceiver widgetUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches by widget name and refreshes that layout only when it has instances on
            // the home screen. Names that match nothing are ignored.
            String widgetName = intent.getStringExtra("com.toh.mp3.music.playerapp_widget_name");
            if ("app_widget_4x1_classic".equals(widgetName) && appWidget4x1Classic.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                appWidget4x1Classic.onStateChanged(MusicService.this, widgetIds);
            } else if ("app_widget_small_4x2".equals(widgetName) && appWidget4x2.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                appWidget4x2.onStateChanged(MusicService.this, widgetIds);
            } else if ("app_widget_big_4x5".equals(widgetName) && appWidget4x5.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                appWidget4x5.onStateChanged(MusicService.this, widgetIds);
            } else if ("app_widget_4x1_card".equals(widgetName) && appWidget4x1Card.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                appWidget4x1Card.onStateChanged(MusicService.this, widgetIds);
            } else if ("app_widget_5x5".equals(widgetName) && appWidget5x5.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                appWidget5x5.onStateChanged(MusicService.this, widgetIds);
            } else if ("app_widget_5x2".equals(widgetName) && appWidget5x2.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                appWidget5x2.onStateChanged(MusicService.this, widgetIds);
            } else if ("app_widget_5x1_classic".equals(widgetName) && appWidget5x1.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                appWidget5x1.onStateChanged(MusicService.this, widgetIds);
            } else if ("app_widget_queue_1".equals(widgetName) && queueWidget1.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                queueWidget1.onStateChanged(MusicService.this, widgetIds);
            } else if ("app_widget_queue_2".equals(widgetName) && queueWidget2.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                queueWidget2.onStateChanged(MusicService.this, widgetIds);
            } else if ("app_widget_2x1".equals(widgetName) && appWidget2x1.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                appWidget2x1.onStateChanged(MusicService.this, widgetIds);
            } else if ("app_widget_3x1".equals(widgetName) && appWidget3x1.hasInstances(context)) {
                int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                appWidget3x1.onStateChanged(MusicService.this, widgetIds);
            }
        }
    };
    /**
     * sleepDeadline is the end time kept for display, including after the timer fired.
     * sleepTimerEnd is the live target that onMessage clears when it fires. -1 means unset in
     * both.
     */
    public long sleepDeadline = -1L;
    public long sleepTimerEnd = -1L;
    /**
     * True after the timer paused playback, so that updateMetadata shows the stopped-by-timer
     * text. The next play() or openTrack resets all three timer fields.
     */
    private boolean sleepTimerFired = false;

    public class LocalBinder extends Binder {
        /**
         * Lets in-process clients that bound through onBind call the service directly.
         */
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Differs from notifyChange: it runs handleStateChange with updateUI true, so a metachanged
     * also stores the last played song. It sends no broadcast, so callers follow it with
     * sendLocalBroadcast.
     */
    private void notifyStateChangeWithSave(String action) {
        handleStateChange(action, true);
    }

    /**
     * Called from initPlayer on the service thread. Hardware media buttons are routed through a
     * PendingIntent to MediaButtonReceiver, and the session token is published to browser clients
     * only when the session has a controller.
     */
    private void createMediaSession() {
        ComponentName mediaButtonComponent = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonComponent);
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                mediaButtonIntent, MusicUtils.getPendingIntentFlags());

        mediaSession = new MediaSessionCompat(this, "TOH MusicPlayer",
                mediaButtonComponent,
                buttonPendingIntent);

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // Every transport callback below logs an analytics event under this tag before
            // delegating to the service method.
            final String notificationTag = "app_notification";

            @Override
            public void onPause() {
                FirebaseEvents.logPopupEvent(notificationTag, "pause", "");
                pause();
            }

            @Override
            public void onPlay() {
                FirebaseEvents.logPopupEvent(notificationTag, "play", "");
                play();
            }

            @Override
            public void onSkipToNext() {
                FirebaseEvents.logPopupEvent(notificationTag, "next", "");
                skipToNext(true);
            }

            @Override
            public void onSkipToPrevious() {
                FirebaseEvents.logPopupEvent(notificationTag, "previous", "");
                rewindOrPrevious(true);
            }

            @Override
            public void onSeekTo(long pos) {
                FirebaseEvents.logPopupEvent(notificationTag, "seek", "");
                // The cast is exact for positions below about 24.8 days in milliseconds, and the
                // seek is followed by a state broadcast so the session shows the new position.
                seekTo((int) pos);
                notifyAndBroadcast("com.toh.mp3.music.player.playstatechangedseekto");
            }

            @Override
            public void onSkipToQueueItem(long id) {
                try {
                    if (playOrder != null) {
                        for (int i = 0; i < playOrder.size(); i++) {
                            if (playOrder.get(i).getId() == id) {
                                playIndexSkipping(i, false);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //--------------------------
            // Android Auto callbacks
            //--------------------------

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // Ids come from the browse tree: "play_all" and "shuffle_all" are root items.
                // Anything else is parsed as a song id, where -1 is the shuffle entry that
                // toMediaItems prepends to song lists.
                if (mediaId.equals("play_all")) {
                    playAllFromStart();
                } else if (mediaId.equals("shuffle_all")) {
                    shuffleAllSongs();
                } else {
                    playBrowseSongById(mediaId);
                }
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                // An empty or null query resumes the current queue; a real search is moved to the
                // service thread.
                if (query != null && !query.isEmpty()) {
                    postToWorker(() -> searchAndPlay(query));
                } else {
                    play();
                }
            }

            // Shows a connecting state, then plays the first playOrder song whose title contains
            // the query ignoring case; "love" matches "Lovely Day". With no match it publishes
            // state NONE with error code 10 and a not-found message; an exception gives
            // STATE_ERROR.
            private void searchAndPlay(String query) {
                if (mediaSession == null) return;
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder(
                        mediaSession.getController().getPlaybackState());
                try {
                    stateBuilder.setState(PlaybackStateCompat.STATE_CONNECTING, 0L, getPlaybackSpeed());
                    if (mediaSession != null)
                        mediaSession.setPlaybackState(stateBuilder.build());

                    String lowerQuery = query.toLowerCase();
                    if (playOrder != null) {
                        for (int i = 0; i < playOrder.size(); i++) {
                            Song song = playOrder.get(i);
                            if (song != null && song.getTitle() != null
                                    && song.getTitle().toLowerCase().contains(lowerQuery)) {
                                playIndexSkipping(i, false);
                                return;
                            }
                        }
                        stateBuilder.setState(PlaybackStateCompat.STATE_NONE, 0L, getPlaybackSpeed())
                                .setErrorMessage(10, getString(R.string.msg_error_song_not_found));
                        if (mediaSession != null)
                            mediaSession.setPlaybackState(stateBuilder.build());
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    stateBuilder.setState(PlaybackStateCompat.STATE_ERROR, 0L, getPlaybackSpeed())
                            .setErrorMessage(0, getString(R.string.msg_error_common));
                    if (mediaSession != null)
                        mediaSession.setPlaybackState(stateBuilder.build());
                } finally {
                    updatePlaybackState();
                }
            }

            @Override
            public void onCustomAction(String command, Bundle extras) {
                handleAutoAction(command, extras);
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Adds the current playing state as the "state" extra so MediaButtonReceiver can
                // pick the action that suits it.
                mediaButtonEvent.putExtra("state", isPlaying());
                return MediaButtonReceiver.handleMediaButton(MusicService.this, mediaButtonEvent, true);
            }

            @Override
            public void onStop() {
                // With the main activity alive, stop hides the notification through stopPlayback;
                // otherwise playback is only paused.
                if (AbsMainActivity.isAlive) {
                    stopPlayback();
                } else {
                    pause();
                }
            }
        });

        try {
            // Session flags ask for media buttons and transport controls to be delivered to the
            // callback set above.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setMediaButtonReceiver(buttonPendingIntent);
            mediaSession.setActive(true);
            mediaSession.setQueueTitle(getApplicationContext().getString(R.string.str_play_queue_t));
            MediaSessionCompat session = mediaSession;
            if (session != null && session.getController() != null) {
                setSessionToken(mediaSession.getSessionToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes songQueue, the user order, not playOrder, as the session queue. It iterates a copy
     * so that edits on another thread do not break the loop. Each item uses the song id, the
     * album-art content URI with the song's albumId appended, and a "duration artist" subtitle.
     */
    private void updateQueueItems() {
        try {
            if (mediaSession != null) {
                List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();
                if (songQueue != null) {
                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    for (Song song : new ArrayList<>(songQueue)) {
                        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, song.albumId);
                        MediaDescriptionCompat.Builder descriptionBuilder = new MediaDescriptionCompat.Builder();
                        descriptionBuilder.setMediaId(String.valueOf(song.getId()));
                        descriptionBuilder.setTitle(song.getTitle());
                        descriptionBuilder.setIconUri(albumArtUri);
                        descriptionBuilder.setSubtitle(MusicUtils.formatDuration(song.getDuration()) + " " + song.getArtistName());
                        queueItems.add(new MediaSessionCompat.QueueItem(descriptionBuilder.build(), song.getId()));
                    }
                }
                mediaSession.setQueue(queueItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the side effects for one state action to the session, storage and notification.
     * updateUI affects only metachanged, where it also stores the last played song. Unknown
     * actions do nothing.
     */
    private void handleStateChange(String action, boolean updateUI) {
        switch (action) {
            case "com.toh.mp3.music.player.metachanged":
                updateNotificationFavorite();
                updateMetadata();
                // Saves the current song's cursor id and its offset together, so that a later
                // restoreQueue can find the track and resume inside it.
                savePlaybackPosition();
                savePositionInTrack();
                Song currentSong = getCurrentSong();
                if (!isInvalidSong(currentSong)) {
                    if (updateUI) {
                        PreferenceHelper.saveLastPlayedSong(this, currentSong);
                    }
                }
                break;
            // Persists the queue, then prepares a gapless next track if any song remains; an empty
            // play order cancels the notification instead.
            case "com.toh.mp3.music.player.queuechanged":
                updateMetadata();
                saveQueueAndPosition();
                if (playOrder.size() > 0) {
                    schedulePrepareNext();
                } else {
                    notificationHelper.cancelNotification();
                }
                updateQueueItems();
                break;
            case "com.toh.mp3.music.player.queuechangedempty":
                updateMetadata();
                saveQueueAndPosition();
                notificationHelper.cancelNotification();
                break;
            // Saves the offset only when paused partway into a track, so a pause survives a
            // process restart.
            case "com.toh.mp3.music.player.playstatechanged":
                updateNotificationFavorite();
                updatePlaybackState();
                if (!isPlaying() && getPosition() > 0) {
                    savePositionInTrack();
                }
                break;
            case "com.toh.mp3.music.player.playstatechangedseekto":
                updatePlaybackState();
                break;
            case "com.toh.mp3.music.player.playingchangedpos":
                updateNotificationFavorite();
                schedulePrepareNext();
                break;
            // File deletions reported by the media store are checked against the queue on another
            // thread.
            case "com.toh.mp3.music.player.mediastorechanged":
                removeMissingSongsAsync();
                updateNotificationFavorite();
                break;
            default:
                break;
        }
    }

    // Asks the playback thread to prepare the next track when gapless playback is on
    private void schedulePrepareNext() {
        if (!PreferenceHelper.isGaplessPlayback(this)) {
            return;
        }
        // Dropping a pending message 4 first turns a burst of requests, such as a repeat change
        // plus a queue change, into one prepareNext.
        playbackHandler.removeMessages(4);
        playbackHandler.obtainMessage(4).sendToTarget();
    }

    private void shuffleAllSongs() {
        // The whole library in the user's song sort; setQueueList with 1 starts at a random index
        // and turns shuffle on.
        setQueueList(new ArrayList<>(getRootItemsSongs()), 1);
    }

    private void sendToastDuringPlayback(int msgId, String prefixLabel) {
        MusicUtils.sendShowToastBroadcast(MusicService.this, msgId, prefixLabel);
    }

    private void toggleFavoriteCurrent(boolean show) {
        // The song is captured before the database work so that the result updates that song, even
        // if the track changes before the flip finishes. The query runs on the io scheduler and
        // the result is applied on the main thread.
        final Song song = getCurrentSong();
        Single.<Boolean>create(emitter -> toggleFavoriteSong(song, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscriptions.add(d);
                    }

                    @Override
                    public void onSuccess(Boolean isFavorite) {
                        setFavoriteSong(song, isFavorite);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void loadAudioBooksAsync() {
        // Loads the audiobook list on the io scheduler into AudioBookCache, which play() and
        // PlaybackHandler read to restore audiobook positions.
        Completable.fromAction(this::cacheAudioBooks)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Runs on the playback thread for message 3. Success plays and reapplies a non-default speed.
     * Failure in a user-built queue toasts, then advances after 500 ms or pauses. Failure in the
     * restored queue throttles the toast, drops the track if its file is gone, and advances only
     * if that removal succeeded.
     */
    private void openTrack(int index, boolean skipUnplayable) {
        // The resume id is discarded when the track being left is not the one it names.
        if (getCurrentSong().getId().longValue() != PreferenceHelper.getResumeSongId(this)) {
            PreferenceHelper.setResumeSongId(this, -1L);
        }
        if (sleepTimerFired) {
            sleepTimerEnd = -1L;
            sleepDeadline = -1L;
            sleepTimerFired = false;
        }
        // Read before opening because opening resets the player; for example, speed 1.5 is set
        // again after play(), while 1.0 and non-positive values are left alone.
        float speed = playbackSpeed;
        if (openTrackAt(index)) {
            play();
            if (speed != 1.0F && speed > 0.0F) {
                setPlaybackSpeed(speed);
            }
        } else if (!isInitialQueue) {
            UtilsLib.showToast(this, R.string.str_unplayable_file, 1);
            if (skipUnplayable) {
                // With repeat one, advancing by message 1 would reopen the same broken track, so a
                // forced skip is used instead, or a pause at the last track.
                if (repeatMode == 2) {
                    if (!isLastTrack()) {
                        skipToNext(true);
                    } else {
                        pause();
                    }
                    return;
                }
                // Message 1 is the end-of-track path, so the skip reuses its repeat and last-track
                // rules after 500 ms.
                playbackHandler.sendEmptyMessageDelayed(1, 500L);
            } else if (mediaPlayer != null) {
                mediaPlayer.pause();
                notifyAndBroadcast("com.toh.mp3.music.player.playstatechanged");
            }
        } else {
            // Example: failures at 0 s and 2 s toast once; a third failure at 3.5 s toasts again.
            if (System.currentTimeMillis() - lastToastTime > 3000L) {
                UtilsLib.showToast(this, R.string.str_unplayable_file, 1);
                lastToastTime = System.currentTimeMillis();
            }
            boolean removed;
            // currentFileExists was set by openTrackAt for this failure; a missing file is removed
            // from both lists, which shifts the following track into this index.
            if (!currentFileExists) {
                removed = removeFromQueue(index);
                notifyAndBroadcast("com.toh.mp3.music.player.playstatechanged");
            } else {
                removed = true;
            }
            if (repeatMode == 2) {
                if (!isLastTrack()) {
                    skipToNext(true);
                } else {
                    pause();
                }
                return;
            }
            if (skipUnplayable && removed) {
                playbackHandler.sendEmptyMessageDelayed(1, 500L);
            }
        }
    }

    private void initPlayerAsync() {
        // The player is built on the service thread so onCreate does not wait for it; code that
        // runs earlier sees mediaPlayer as null.
        serviceHandler.post(this::initPlayer);
    }

    private void unregisterBluetoothReceiver() {
        if (!bluetoothReceiverRegistered) {
            return;
        }
        try {
            if (bluetoothProfile != null) {
                BluetoothAdapter adapter = getBluetoothAdapter();
                BluetoothProfile profile = bluetoothProfile;
                // The proxy is closed with the profile id matching its type, the same choice
                // onServiceConnected makes.
                adapter.closeProfileProxy(profile instanceof BluetoothHeadset ? 1 : 2, profile);
                bluetoothProfile = null;
                connectedDevice = null;
            }
            // The flag is cleared before unregistering, so a failed unregister is not retried.
            bluetoothReceiverRegistered = false;
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
        }
    }

    private boolean shouldShowNotificationOnConnect() {
        return AdsRemoteConfig.getInstance().isShowNotificationOnConnect() || PreferenceHelper.isAutoPlayOnConnect(this);
    }

    private void updateShuffleMode(int mode) {
        // Changes only the flag and the preference, unlike setShuffleMode it does not reorder
        // playOrder; callers follow with openQueue, which shuffles according to the new flag.
        if (shuffleMode != mode) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SHUFFLE_MODE", mode).apply();
            shuffleMode = mode;
            notifyChange("com.toh.mp3.music.player.shufflemodechanged");
        }
    }

    /**
     * Uses the non-forced next index, so repeat one prepares the current track again. nextPosition
     * changes only when setNextDataSource succeeded; any exception logs and returns false.
     */
    private boolean prepareNext() {
        synchronized (this) {
            try {
                int next = getNextPosition(false, true);
                mediaPlayer.setNextDataSource(getSongAt(next).data);
                nextPosition = next;
            } catch (Exception e) {
                DebugLog.loge(e);
                return false;
            }
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    private void checkBluetoothOutput() {
        bluetoothHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            bluetoothHandler.postDelayed(this::onBluetoothConnected, 200L);
            return;
        }
        for (AudioDeviceInfo info : getAudioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            // With no connected device the scan stops at once and falls through to the retry.
            if (connectedDevice == null) {
                break;
            }
            if (info != null) {
                int type = info.getType();
                // Bluetooth A2DP, BLE headset or BLE speaker that matches the connected device
                if ((type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLE_HEADSET || type == AudioDeviceInfo.TYPE_BLE_SPEAKER) && info.getAddress().equals(connectedDevice.getAddress())) {
                    try {
                        getAudioManager().setSpeakerphoneOn(false);
                        getAudioManager().setMode(AudioManager.MODE_NORMAL);
                    } catch (Exception e) {
                        bluetoothHandler.postDelayed(this::onBluetoothConnected, 100L);
                        return;
                    }
                    bluetoothHandler.postDelayed(this::onBluetoothConnected, 100L);
                    return;
                }
            }
        }
        // No matching route yet: retry in 100 ms. bluetoothCheckRunnable points at this method at
        // this stage, so the loop continues until the route appears or a disconnect clears
        // bluetoothHandler.
        bluetoothHandler.postDelayed(bluetoothCheckRunnable, 100L);
    }

    private void processAction(String action) {
        // Dispatches intent actions from the notification, widgets and onStartCommand; null
        // arrives from the plain restore after start and does nothing.
        if (action == null) {
            return;
        }
        DebugLog.loge("processAction: " + action);
        switch (action) {
            case "com.toh.mp3.music.player.pre10s":
                seekBackward();
                break;
            case "com.obralix.music.app_widget_queue.CLICK_SONG": {
                Song song = getCurrentSong();
                // Plays the clicked song only when it differs from the current one; otherwise, or
                // with no id, the click resumes. The id is cleared only once it has started a
                // different song.
                if (widgetSongId > 0L && song != null) {
                    long currentId = song.getId();
                    long targetId = widgetSongId;
                    if (currentId != targetId) {
                        playSongFromWidget(targetId);
                        widgetSongId = -1L;
                        break;
                    }
                }
                play();
                break;
            }
            case "com.toh.mp3.music.player.repeat":
                toggleRepeat();
                break;
            case "com.toh.mp3.music.player.rewind":
                rewindOrPrevious(true);
                break;
            case "com.toh.mp3.music.player.rewindhandset":
                skipToPrevious(true);
                break;
            case "com.toh.mp3.music.player.play":
                play();
                break;
            case "com.toh.mp3.music.player.skip":
                skipToNext(true);
                break;
            case "com.toh.mp3.music.player.stop":
                // Stop hides the notification while the main activity is alive; otherwise it only
                // pauses.
                if (AbsMainActivity.isAlive) {
                    stopPlayback();
                    break;
                }
                pause();
                break;
            case "com.toh.mp3.music.player.quitservice": {
                if (AbsMainActivity.isAlive) {
                    stopPlayback();
                    break;
                }
                // With the activity gone, quitting hides the notification. If music is playing,
                // pause() updates it; otherwise a refresh applies the hidden state.
                MusicNotificationManager helper = notificationHelper;
                if (helper != null) {
                    helper.setShowNotification(false);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        pause();
                        break;
                    }
                    notificationHelper.refreshNotification();
                }
                break;
            }
            case "com.toh.mp3.music.player.favorites":
            case "com.toh.mp3.music.player.addremovefav":
                toggleFavoriteCurrent(true);
                break;
            case "com.toh.mp3.music.player.togglepause":
                if (isPlaying()) {
                    pause();
                    break;
                }
                play();
                break;
            case "com.toh.mp3.music.player.quitorpause":
                quitOrPause();
                break;
            case "com.toh.mp3.music.player.pause":
                pause();
                break;
            case "com.toh.mp3.music.player.shuffle":
                toggleShuffle();
                break;
            case "com.toh.mp3.music.player.toggle-play-mode":
                // Fully qualified to reach the MusicPlayer of this package; the plain name
                // MusicPlayer in this file means the imported app.player.MusicPlayer that types
                // mediaPlayer.
                com.obralix.music.services.music.MusicPlayer.nextRepeatMode();
                break;
            default:
                break;
        }
    }

    private boolean currentSongFileExists() {
        // False for EMPTY_SONG and for songs without a path; otherwise reports whether the path
        // exists on disk.
        Song song = getCurrentSong();
        if (song != null && song != Song.EMPTY_SONG) {
            String data = song.data;
            if (data != null && !data.isEmpty()) {
                return new File(song.data).exists();
            }
        }
        return false;
    }

    private void onBluetoothConnected() {
        // Auto-play wins over the notification option. Both load the library into an empty
        // restored queue, but only auto-play starts playback.
        if (PreferenceHelper.isAutoPlayOnConnect(this)) {
            if (playOrder.isEmpty() && queueRestored) {
                loadAllSongsIntoQueue(true);
            } else {
                play();
            }
        } else if (shouldShowNotificationOnConnect()) {
            if (playOrder.isEmpty() && queueRestored) {
                loadDefaultQueue();
            } else {
                showNotification();
            }
        }
    }

    private void quitOrPause() {
        // Activity alive: stop and hide. Playing without the activity: hide the notification, then
        // pause. Idle without the activity: drop foreground state.
        if (AbsMainActivity.isAlive) {
            stopPlayback();
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            MusicNotificationManager helper = notificationHelper;
            if (helper != null) {
                helper.setShowNotification(false);
            }
            pause();
        } else {
            MusicNotificationManager helper = notificationHelper;
            if (helper != null) {
                helper.stopForegroundNotification();
            }
        }
    }

    /**
     * Publishes the current song to the session, or clears it when the song's cursorId is -1. With
     * lockscreen art enabled, the metadata is set from the Glide callbacks, with art on success
     * and without on failure; otherwise it is set at once.
     */
    private void updateMetadata() {
        Song song = getCurrentSong();
        MediaSessionCompat session = mediaSession;
        if (session == null) {
            return;
        }
        if (song.cursorId == -1) {
            session.setMetadata(null);
            return;
        }
        // Reads as (playing and a deadline set) or fired. The album field then shows the formatted
        // deadline with "will stop", or with "stopped by timer" after it fired; otherwise the
        // album name.
        String albumText = isPlaying() && sleepDeadline > 0L || sleepTimerFired
                ? sleepTimerFired ? DateTimeUtils.formatTime(sleepDeadline) + " " + getString(R.string.str_stop_by_timer)
                : DateTimeUtils.formatTime(sleepDeadline) + " " + getString(R.string.str_will_stop) : song.albumName;
        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder()
                .putString("android.media.metadata.ARTIST", song.artistName)
                .putString("android.media.metadata.ALBUM_ARTIST", song.artistName)
                .putString("android.media.metadata.ALBUM", albumText)
                .putString("android.media.metadata.TITLE", song.title)
                .putLong("android.media.metadata.DURATION", song.duration)
                .putLong("android.media.metadata.TRACK_NUMBER", getQueuePosition() + 1)
                .putLong("android.media.metadata.YEAR", 2017L)
                .putBitmap("android.media.metadata.ALBUM_ART", null);
        metaData.putLong("android.media.metadata.NUM_TRACKS", getPlayingQueue().size());
        if (IntervalPreferences.getInstance(this).isAlbumArtOnLockscreen()) {
            Point size = DisplaySizeUtils.getArtworkSize(this);
            // The request is built here, but Glide targets are bound on the main thread below.
            BitmapRequestBuilder<?, Bitmap> request = ImageLoader.ImageRequestBuilder.from(Glide.with(this), song).ignoreMediaStore(true).asBitmap().build();
            if (IntervalPreferences.getInstance(this).isBlurredAlbumArt()) {
                request.transform(new BlurTransformation.Builder(this).build());
            }
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the previous target cancels an artwork load still running for the
                    // last track, so it cannot overwrite this song's metadata.
                    if (artworkTarget != null) {
                        Glide.clear(artworkTarget);
                    }
                    artworkTarget = request.into(new SimpleTarget<Bitmap>(size.x, size.y) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (mediaSession != null) {
                                mediaSession.setMetadata(metaData.build());
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            try {
                                if (mediaSession != null) {
                                    // A private copy is stored because the loaded bitmap belongs
                                    // to Glide, which can reuse it after the target is cleared.
                                    metaData.putBitmap("android.media.metadata.ALBUM_ART", copyBitmap(resource));
                                    if (mediaSession != null) {
                                        mediaSession.setMetadata(metaData.build());
                                    }
                                }
                            } catch (Throwable t) {
                                DebugLog.loge(t);
                                FirebaseCrashlytics.getInstance().recordException(t);
                            }
                        }
                    });
                }
            });
        } else {
            MediaSessionCompat currentSession = mediaSession;
            if (currentSession != null) {
                currentSession.setMetadata(metaData.build());
            }
        }
    }

    /**
     * Keeps queuePosition on the same song after one removal. Example: current 5 and index 2
     * removed gives 4. Removing the current index reopens the same index, now holding the
     * following song, through message 5, or index 0 when the removed song was last.
     */
    private void onSongRemoved(int index) {
        int position = getQueuePosition();
        if (index < position) {
            position--;
            queuePosition = position;
        } else if (index == position) {
            if (playOrder.size() > index) {
                setQueuePosition(queuePosition);
            } else {
                setQueuePosition(0);
            }
        }
    }

    /**
     * Runs on its own thread over a copy of songQueue. Songs whose files are missing or unreadable
     * are handed in one list to the package MusicPlayer.updateQueue.
     */
    private void removeMissingSongs() {
        ArrayList<Song> missing = new ArrayList<>();
        for (Song song : new ArrayList<>(songQueue)) {
            File file = new File(song.getData());
            if (file.exists() && file.canRead()) {
                continue;
            }
            missing.add(song);
        }
        if (missing.size() > 0) {
            com.obralix.music.services.music.MusicPlayer.updateQueue(missing);
        }
    }

    private static Bitmap copyBitmap(Bitmap bitmap) {
        // A bitmap without a config is copied as RGB_565; on OutOfMemoryError the caller gets null
        // and publishes metadata without art.
        Bitmap.Config config = bitmap.getConfig();
        Bitmap.Config copyConfig = config == null ? Bitmap.Config.RGB_565 : config;
        try {
            return bitmap.copy(copyConfig, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean isInvalidSong(Song song) {
        // EMPTY_SONG is compared by identity, so a separate placeholder song would count as valid
        // here.
        return song == null || song.getId() == null || song == Song.EMPTY_SONG;
    }

    public static void sendRefreshAdsBroadcast(Context context) {
        // Sent through LocalBroadcastManager, so it reaches refreshAdsReceiver inside this process
        // only.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.toh.mp3.music.player.refresh_ads"));
        }
    }

    /**
     * Runs on the io scheduler: a song in favorites is removed, otherwise added. The new state is
     * emitted unless the subscriber was disposed, for example by onDestroy clearing subscriptions.
     */
    private void toggleFavoriteSong(Song song, SingleEmitter<Boolean> emitter) {
        GreenDAOHelper helper = AppModule.getInstance().getOrInitDaoHelper(this);
        boolean favorite;
        if (helper.isExistSongInFavorites(song.getId())) {
            helper.removeSongOutFavorite(song.getId());
            favorite = false;
        } else {
            helper.addToFavorite(song);
            favorite = true;
        }
        if (!emitter.isDisposed()) {
            emitter.onSuccess(favorite);
        }
    }

    private void refreshCacheAds(long seconds) {
        // Seconds become milliseconds (10 gives 10000 ms), and both the cache timer and the
        // refresh timer restart from now.
        DebugLog.loge("refreshCacheAds after: " + seconds + " seconds");
        long delayMillis = seconds * 1000L;
        scheduleCacheAds(delayMillis);
        scheduleRefreshAds(delayMillis);
    }

    private List<Song> loadSongsForPlay() {
        return AppModule.getInstance().getOrInitDaoHelper(this)
                .getSongList(PreferenceHelper.getSongSort(this), PreferenceHelper.isSongSortAsc(this));
    }

    private void registerBluetoothReceiver() {
        // From Android S the connect and disconnect receiver needs runtime bluetooth permission;
        // onBluetoothPermissionChanged calls this again after a grant. The flag is set before
        // registering, so a failed registration is not retried.
        if (bluetoothReceiverRegistered) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionUtils.isGranted(com.obralix.music.services.music.MusicPlayer.getBluetoothPermissions())) {
            bluetoothReceiverRegistered = true;
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
                filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                registerReceiver(bluetoothReceiver, filter);
            } catch (Exception e) {
            }
        }
    }

    private void showNoSongToast() {
        MusicUtils.showToastRes(this, R.string.str_s_no_song_to_play, "no_songplay");
    }

    private void registerReceivers() {
        registerBluetoothReceiver();
        // Widget and gapless broadcasts are registered with flag 4 through ContextCompat, while
        // the headset receiver is guarded by its own flag so it is registered once.
        ContextCompat.registerReceiver(this, widgetUpdateReceiver, new IntentFilter("com.toh.mp3.music.player.appwidgetupdate"), 4);
        ContextCompat.registerReceiver(this, gaplessReceiver, new IntentFilter("com.toh.mp3.music.player.gapless_changed"), 4);
        if (!headsetRegistered) {
            registerReceiver(headsetReceiver, headsetFilter);
            headsetRegistered = true;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.toh.mp3.music.player.refresh_ads");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshAdsReceiver, filter);
    }

    private void scheduleRefreshAds(long delayMillis) {
        adsHandler.removeCallbacks(refreshAdsRunnable);
        adsHandler.postDelayed(refreshAdsRunnable, delayMillis);
    }

    /**
     * Runs on the service thread. Both lists start in library order; setShuffleMode(0) then
     * rebuilds playOrder and announces the change before the first song is queued to play.
     */
    private void onSongsLoaded(List<Song> songs) {
        songQueue = new ArrayList<>(songs);
        playOrder = new ArrayList<>(songs);
        setShuffleMode(0);
        if (songs.size() > 0) {
            playSongAt(0);
        } else {
            postToMainThread(this::showNoSongToast);
        }
        synchronized (sQueueLock) {
            sQueueLock.notifyAll();
        }
    }

    private void abandonAudioFocus() {
        // Below Android O focus is released by listener; from O the same AudioFocusRequest object
        // that requestAudioFocus used must be passed back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getAudioManager().abandonAudioFocus(audioFocusListener);
        } else if (audioFocusRequest != null) {
            getAudioManager().abandonAudioFocusRequest(audioFocusRequest);
        }
    }

    private void onSongsLoadedAsync(List<Song> songs) {
        postToWorker(() -> onSongsLoaded(songs));
    }

    /**
     * Teardown order: clear and stop the three threads, drop focus, cancel artwork, and mark
     * PlaybackHandler released so new messages are ignored. It then waits for the message in
     * flight, detaches player and session, and releases them on a fresh thread so onDestroy does
     * not block on them.
     */
    private void releaseResources() {
        playbackHandler.removeCallbacksAndMessages(null);
        playbackThread.quitSafely();
        serviceHandler.removeCallbacksAndMessages(null);
        serviceThread.quitSafely();
        queueSaveHandler.removeCallbacksAndMessages(null);
        queueSaveThread.quitSafely();
        abandonAudioFocus();
        SimpleTarget<Bitmap> target = artworkTarget;
        if (target != null) {
            Glide.clear(target);
        }
        playbackHandler.release();
        // Give the playback thread up to a second to finish the message it is handling
        int waitCount = 0;
        // Up to 20 waits of 50 ms each, at most one second.
        while (playbackHandler.isHandling() && waitCount < 20) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                break;
            }
            waitCount++;
        }
        MusicPlayer player = mediaPlayer;
        MediaSessionCompat session = mediaSession;
        mediaPlayer = null;
        mediaSession = null;
        new Thread(() -> releasePlayerAndSession(player, session)).start();
        defaultCoverBitmap = null;
    }

    private void playAndUpdateMetadata() {
        play();
        updateMetadata();
    }

    private void showRepeatToast(int messageId) {
        UtilsLib.showToast(this, getString(messageId));
    }

    /**
     * Runs on the playback thread from openTrack. With shuffle off both lists share the index.
     * With shuffle on, the song removed from playOrder is removed from songQueue by object. The
     * queue is saved later through queueNeedsSave; any exception returns false.
     */
    private boolean removeFromQueue(int index) {
        try {
            if (getShuffleMode() == 0) {
                playOrder.remove(index);
                songQueue.remove(index);
            } else {
                songQueue.remove(playOrder.remove(index));
            }
            onSongRemoved(index);
            queueNeedsSave = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Searches a snapshot of playOrder for the first song with the id; an id absent from the queue
     * does nothing.
     */
    private void playSongById(long songId) {
        if (!UtilsLib.isEmptyList(playOrder)) {
            List<Song> songs = new ArrayList<>(playOrder);
            int songPosition = -1;
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                if (song != null && song.getId() != null && song.getId().longValue() == songId) {
                    songPosition = i;
                    break;
                }
            }
            DebugLog.loge("Play song when click a song item on Widget - songPosition: " + songPosition);
            if (songPosition >= 0 && songPosition < playOrder.size()) {
                playSongAt(songPosition);
            }
        }
    }

    private AudioManager getAudioManager() {
        if (audioManager == null) {
            // "audio" is the platform audio service name; the manager is cached after the first
            // lookup.
            audioManager = (AudioManager) getSystemService("audio");
        }
        return audioManager;
    }

    /**
     * Callback from PreferenceHelper.refreshSongInfo; continues notifyChange after the song info
     * refresh with updateUI false.
     */
    private void onSongInfoUpdated(String action, Boolean updated) {
        handleStateChange(action, false);
        sendLocalBroadcast(action);
    }

    private void cacheAudioBooks() {
        List<AudioBook> audioBooks = AppModule.getInstance().getOrInitDaoHelper(this).getAudioBooks();
        AudioBookCache.getInstance().setAudioBooks(audioBooks);
    }

    /**
     * Renders at the drawable's intrinsic size in ARGB_8888. Bitmap.createBitmap throws for
     * non-positive sizes, which getDefaultCoverBitmap catches to fall back to the PNG resource.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void initPlayer() {
        // The player comes first because the session callbacks created next drive it.
        mediaPlayer = new MusicPlayer(this);
        mediaPlayer.setListener(this);
        createMediaSession();
    }

    @SuppressLint("CheckResult")
    private void restoreQueueAndProcess(String action) {
        // Restores only on the first call with an empty play order; start and end broadcasts
        // bracket the io-thread work. The action is replayed after onNext on success or in onError
        // on failure. Later calls mark the queue restored and process the action directly.
        if (!queueRestored && playOrder.isEmpty()) {
            restoringQueue = true;
            Intent intent = new Intent("com.toh.mp3.music.player.startrestorequeue");
            intent.setPackage("com.toh.mp3.music.player");
            sendBroadcast(intent);
            Observable.create(emitter -> restoreQueue(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onComplete() {
                    queueRestored = true;
                    restoringQueue = false;
                    LaunchState.pendingRestore = false;
                    loadAudioBooksAsync();
                    removeMissingSongsAsync();
                }

                @Override
                public void onError(Throwable e) {
                    restoringQueue = false;
                    try {
                        processAction(action);
                    } catch (Exception processError) {
                        DebugLog.loge(processError);
                    }
                    DebugLog.loge(e.getMessage());
                }

                @Override
                public void onNext(Object value) {
                    // onNext arrives once restoreQueue has installed a queue or chosen the
                    // default, so the pending action such as play acts on it.
                    queueRestored = true;
                    restoringQueue = false;
                    processAction(action);
                    MusicUtils.notifyQueueRestored(getApplicationContext());
                }

                @Override
                public void onSubscribe(Disposable d) {
                    subscriptions.add(d);
                }
            });
        } else {
            queueRestored = true;
            processAction(action);
            LaunchState.pendingRestore = false;
        }
    }

    private void cacheAds() {
        // A negative interval from AdsSettings ends the cycle; otherwise the runnable posts itself
        // again after that interval.
        long delay = AdsSettings.INSTANCE.getCacheAdTimeInMillis(getApplicationContext());
        if (delay < 0L) {
            return;
        }
        scheduleCacheAds(delay);
    }

    private void restoreState() {
        // Defaults are shuffle off, repeat all and auto-next on. The three notifications sync
        // listeners before the queue restore, which is posted behind initPlayer on the same looper
        // and so finds a player.
        shuffleMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("SHUFFLE_MODE", 0);
        repeatMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("REPEAT_MODE", 1);
        autoNextMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AUTONEXT_MODE", true);
        notifyChange("com.toh.mp3.music.player.shufflemodechanged");
        notifyChange("com.toh.mp3.music.player.repeatmodechanged");
        notifyChange("com.toh.mp3.music.player.autonextmodechanged");
        serviceHandler.post(this::restoreQueueOnStart);
    }

    private void refreshAds() {
        // Reschedules itself every 300 s, or 60 s on a debug test device. Ads load only when
        // remote config allows it, and then only if the app is in the foreground with less than
        // the minimum time since its last activity; without an app instance, only when foreground
        // detection says background.
        boolean debug = DebugFlags.DEBUG_ENABLED;
        loadAds:
        {
            if (AdsRemoteConfig.getInstance().isRefreshAdsEnabled()) {
                if (BaseApplication.getInstance() != null) {
                    long elapsed = SystemClock.elapsedRealtime() - BaseApplication.getInstance().getLastActiveTime();
                    long minTime = AdsRemoteConfig.getInstance().getRefreshMinTime();
                    // Example: in the foreground, minimum 30000 ms and last activity 10 s ago, the
                    // loads run; after 40 s they are skipped.
                    if (!BaseApplication.isAppInForeground || elapsed >= minTime) {
                        break loadAds;
                    }
                } else {
                    try {
                        if (AppUtils.isAppForeground()) {
                            break loadAds;
                        }
                    } catch (Throwable t) {
                        break loadAds;
                    }
                }
                if (AdsConfig.getInstance().canShowOpenAds()) {
                    AdsHelper.preloadAds(this);
                }
                AdsCacheLoader.loadAds(this);
            }
        }
        // Reached on every path, because break only jumps past the loads to here.
        scheduleRefreshAds(debug && AdsSettings.isTestDevice(this) ? 60000L : 300000L);
    }

    private void loadChildrenAsync(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Exists so onLoadChildren can post the work to the service thread with the detached
        // result.
        loadChildren(parentId, result);
    }

    private void onPlayStateCheck() {
        notifyAndBroadcast("com.toh.mp3.music.player.playstatechanged");
    }

    /**
     * POSITION is written as -1 on purpose: restoreQueue locates the song by SAVED_CUR_SONG_ID,
     * and uses the POSITION path only when that id is 0.
     */
    private void savePlaybackPosition() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("POSITION", -1)
                .putInt("SAVED_CUR_SONG_ID", getCurrentSong().cursorId).apply();
    }

    private void onPlayStarted() {
        notifyAndBroadcast("com.toh.mp3.music.player.playstatechanged");
    }

    private void savePositionInTrack() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("POSITION_IN_TRACK", getPosition()).apply();
    }

    /**
     * Adds the favorite action with an icon chosen from the notification helper's cached state,
     * asking it to load the state when it has none. Android 13 and later get a close action;
     * earlier versions get repeat and shuffle actions.
     */
    private void addCustomActions(PlaybackStateCompat.Builder builder) {
        Song song = getCurrentSong();
        if (song != null && !song.isEmptySong()) {
            MusicNotificationManager helper = notificationHelper;
            boolean favorite = helper != null && helper.isSongFavoriteEnabled(song);
            if (!favorite) {
                MusicNotificationManager currentHelper = notificationHelper;
                if (currentHelper != null && !currentHelper.isFavorite(song)) {
                    notificationHelper.loadFavoriteStatus(song);
                }
            }
            int favoriteIcon = favorite ? R.drawable.ic_noti_favorite : R.drawable.ic_noti_favorite_default;
            builder.addCustomAction("aa_action_favorit", getString(R.string.str_tab_favorite_title), favoriteIcon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                builder.addCustomAction("aa_action_close", getString(R.string.str_text_close), R.drawable.ic_close);
            } else {
                int repeatIcon = com.obralix.music.services.music.MusicPlayer.getRepeatIcon();
                int shuffleIcon = getShuffleIcon();
                builder.addCustomAction("aa_action_repeat", getString(R.string.str_repeat_mode), repeatIcon);
                builder.addCustomAction("aa_action_shuffle", getString(R.string.str_shuffle_mode), shuffleIcon);
            }
        }
    }

    /**
     * Runs on a throwaway thread from releaseResources, so a slow release does not hold up
     * onDestroy; errors are ignored.
     */
    private static void releasePlayerAndSession(MusicPlayer player, MediaSessionCompat session) {
        try {
            if (player != null) {
                player.release();
            }
            if (session != null) {
                session.release();
            }
        } catch (Exception e) {
        }
    }

    private void saveQueueAsync() {
        // A pending save is dropped so only the newest snapshot is written. The copies keep later
        // edits out of it.
        queueSaveHandler.removeMessages(0);
        queueSaveHandler.obtainMessage(0, new Object[]{new ArrayList<>(playOrder), new ArrayList<>(songQueue)}).sendToTarget();
        // Cleared when the save is queued, not when the write finishes.
        queueNeedsSave = false;
    }

    private List<MediaBrowserCompat.MediaItem> getAlbumSongItems(String parentId) {
        // Strips the 7-character "_album_" prefix, so "_album_Blue" gives "Blue". Songs are in the
        // album sort preference, and subtitle type 2 shows the artist.
        String albumName = parentId.substring(7);
        List<Song> songs;
        try {
            AppModule manager = AppModule.getInstance();
            if (!manager.isInitialized()) {
                manager.init(this);
            }
            songs = manager.getDaoHelper().getSongListInAlbum(albumName, PreferenceHelper.getAlbumSongSort(this),
                    PreferenceHelper.isAlbumSongSortAsc(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    /**
     * Maps a parent id to its children. Exact names are the root's categories, and the underscore
     * prefixes carry an album, artist, genre name or a folder or playlist id. An unknown id sends
     * an empty list. Errors from sendResult, for example a result already sent, are ignored.
     */
    private void loadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        if (parentId.equals("root")) {
            items = getRootItems();
        } else if (parentId.equals("album")) {
            items = getAlbumItems();
        } else if (parentId.equals("artist")) {
            items = getArtistItems();
        } else if (parentId.startsWith("_album_")) {
            items = getAlbumSongItems(parentId);
        } else if (parentId.startsWith("_artist_")) {
            items = getArtistSongItems(parentId);
        } else if (parentId.equals("genre")) {
            items = getGenreItems();
        } else if (parentId.startsWith("_genre_")) {
            items = getGenreSongItems(parentId);
        } else if (parentId.equals("songs")) {
            items = getAllSongItems();
        } else if (parentId.equals("folder")) {
            items = getFolderItems();
        } else if (parentId.startsWith("_folder_")) {
            items = getFolderSongItems(parentId);
        } else if (parentId.equals("playlist")) {
            items = getPlaylistItems();
        } else if (parentId.startsWith("_playlist_")) {
            items = getPlaylistSongItems(parentId);
        }
        try {
            result.sendResult(items);
        } catch (Throwable t) {
        }
    }

    /**
     * Runs on the io scheduler. Sources in order: the live sInstance, then the saved original
     * queue located by saved song id, then the older POSITION index with the saved playing queue.
     * A queue is accepted only if both lists are non-empty with equal sizes and a position was
     * found; otherwise the library loads, unless the service is being destroyed.
     */
    private void restoreQueue(ObservableEmitter<Object> emitter) {
        try {
            ArrayList<Song> playingQueue;
            ArrayList<Song> originalQueue;
            int position;
            if (sInstance != null) {
                playingQueue = new ArrayList<>(sInstance.playOrder);
                originalQueue = new ArrayList<>(sInstance.songQueue);
                position = sInstance.queuePosition;
                sInstance = null;
            } else {
                originalQueue = SongRepository.getInstance(this).getSavedOriginalQueue();
                int savedSongId = PreferenceManager.getDefaultSharedPreferences(this).getInt("SAVED_CUR_SONG_ID", 0);
                if (savedSongId != 0) {
                    position = -1;
                    for (int i = 0; i < originalQueue.size(); i++) {
                        // The saved id is matched once. If that song's file is gone, position
                        // stays -1 and nothing is restored, even if other songs exist.
                        if (originalQueue.get(i).cursorId == savedSongId) {
                            if (new File(originalQueue.get(i).data).exists()) {
                                position = i;
                            }
                            break;
                        }
                    }
                    if (position != -1) {
                        playingQueue = new ArrayList<>(originalQueue);
                        // With shuffle saved as on, the list is reshuffled around the saved song
                        // and position becomes 0; for example a song at index 3 of 10 is then
                        // played from index 0.
                        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("SHUFFLE_MODE", 0) == 1) {
                            ShuffleHelper.makeShuffleList(playingQueue, position);
                            position = 0;
                        }
                    } else {
                        playingQueue = new ArrayList<>();
                    }
                } else {
                    position = PreferenceManager.getDefaultSharedPreferences(this).getInt("POSITION", -1);
                    if (position != -1) {
                        playingQueue = SongRepository.getInstance(this).getSavedPlayingQueue();
                    } else {
                        playingQueue = new ArrayList<>();
                    }
                }
            }
            int positionInTrack = PreferenceManager.getDefaultSharedPreferences(this).getInt("POSITION_IN_TRACK", -1);
            // Equal sizes guard against lists saved at different times; a 10-song original with a
            // 9-song play order is rejected.
            if (playingQueue.size() > 0 && playingQueue.size() == originalQueue.size() && position != -1) {
                songQueue = originalQueue;
                playOrder = playingQueue;
                queuePosition = position;
                currentSong = getCurrentSong();
                // Opens the track without playing; play() later sees metaChangePending and sends
                // the deferred metachanged.
                openCurrent();
                schedulePrepareNext();
                if (positionInTrack > 0) {
                    seekTo(positionInTrack);
                }
                metaChangePending = true;
                sendLocalBroadcast("com.toh.mp3.music.player.metachanged");
                updateQueueItems();
                showNotification();
                sendLocalBroadcast("com.toh.mp3.music.player.queuechanged");
            } else if (!serviceDestroying) {
                loadDefaultQueue();
            } else {
                serviceDestroying = false;
            }
            // The empty-queue and destroying branches also emit onNext, so the observer treats
            // them as finished restores.
            emitter.onNext(Boolean.TRUE);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        // Sent after either outcome, pairing with the start broadcast in restoreQueueAndProcess.
        Intent intent = new Intent("com.toh.mp3.music.player.endrestorequeue");
        intent.setPackage("com.toh.mp3.music.player");
        sendBroadcast(intent);
        emitter.onComplete();
    }

    private void saveQueues(ArrayList<Song> originalQueue) {
        // The snapshot copies are taken on the calling thread, so later edits do not leak into the
        // write.
        saveQueueSnapshot(new ArrayList<>(playOrder), new ArrayList<>(originalQueue));
    }

    private void saveQueueSnapshot(ArrayList<Song> playingQueue, ArrayList<Song> originalQueue) {
        // The repository write runs on the io scheduler; the caller does not wait for it.
        Completable.fromAction(() -> SongRepository.getInstance(getApplicationContext()).saveQueues(playingQueue, originalQueue))
                .subscribeOn(Schedulers.io()).subscribe();
    }

    private List<MediaBrowserCompat.MediaItem> getAllSongItems() {
        return toMediaItems(getRootItemsSongs(), 2);
    }

    private void restoreQueueOnStart() {
        restoreQueueAndProcess(null);
    }

    private List<MediaBrowserCompat.MediaItem> getArtistSongItems(String parentId) {
        // Strips the 8-character "_artist_" prefix; subtitle type 1 shows the album rather than
        // the artist.
        String artistName = parentId.substring(8);
        List<Song> songs;
        try {
            AppModule manager = AppModule.getInstance();
            if (!manager.isInitialized()) {
                manager.init(this);
            }
            songs = manager.getDaoHelper().getSongListOfArtist(artistName, PreferenceHelper.getArtistSongSort(this),
                    PreferenceHelper.isArtistSongSortAsc(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 1);
    }

    private void saveQueuesToStore(ArrayList<Song> originalQueue) {
        // Writes synchronously on the calling thread; only the original queue is copied.
        SongRepository.getInstance(getApplicationContext()).saveQueues(playOrder, new ArrayList<>(originalQueue));
    }

    private void removeMissingSongsAsync() {
        Completable.fromAction(this::removeMissingSongs).subscribeOn(Schedulers.newThread()).subscribe();
    }

    private List<MediaBrowserCompat.MediaItem> getFolderSongItems(String parentId) {
        // The suffix after the 8-character "_folder_" prefix must be a numeric folder id, as
        // getFolderItems writes it; parsing happens before the try.
        long folderId = Long.parseLong(parentId.substring(8));
        List<Song> songs;
        try {
            AppModule manager = AppModule.getInstance();
            if (!manager.isInitialized()) {
                manager.init(this);
            }
            songs = manager.getDaoHelper().getSongListInFolder(folderId, PreferenceHelper.getFolderSongSort(this),
                    PreferenceHelper.isFolderSongSortAsc(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    private List<Song> loadSongsForQueue() {
        return AppModule.getInstance().getOrInitDaoHelper(this)
                .getSongList(PreferenceHelper.getSongSort(this), PreferenceHelper.isSongSortAsc(this));
    }

    private List<MediaBrowserCompat.MediaItem> getGenreSongItems(String parentId) {
        // Strips the 7-character "_genre_" prefix and lists songs in the genre sort preference.
        String genreName = parentId.substring(7);
        List<Song> songs;
        try {
            AppModule manager = AppModule.getInstance();
            if (!manager.isInitialized()) {
                manager.init(this);
            }
            songs = manager.getDaoHelper().getSongListOfGenre(genreName, PreferenceHelper.getGenreSongSort(this),
                    PreferenceHelper.isGenreSongSortAsc(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    private void openAllSongs(List<Song> songs, boolean play) {
        // Shuffle is turned off first so openQueue starts at index 0 in library order. An empty
        // library does nothing, leaving the queue and notification as they were.
        if (songs.size() > 0) {
            setShuffleMode(0);
            openQueue(songs, 0, play);
            updateQueueItems();
            showNotification();
        }
    }

    private void seekBy(int offset) {
        // Clamps at the start: at 6000 ms, an offset of -10000 seeks to 0 rather than -4000.
        int target = getPosition() + offset;
        seekTo(target < 0 ? 0 : target);
    }

    private List<MediaBrowserCompat.MediaItem> getAlbumItems() {
        List<Album> albums = LibraryListBuilder.getAlbums(this);
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (Album album : albums) {
            // The album name is the id key, so loadChildren looks songs up by name.
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("_album_" + album.getAlbumName())
                    .setTitle(album.getAlbumName()).setSubtitle(album.getAlbumInfo()).setIconUri(album.getAlbumArtUri());
            items.add(new MediaBrowserCompat.MediaItem(builder.build(), 1));
        }
        return items;
    }

    private void onAllSongsLoaded(boolean play, List<Song> songs) {
        // Hops from the io callback to the service thread before touching the queue lists.
        postToWorker(() -> openAllSongs(songs, play));
    }

    private void seekBackward() {
        // Only while playing; a paused player is not moved.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekBy(-10000);
            notifyAndBroadcast("com.toh.mp3.music.player.playstatechangedseekto");
        }
    }

    private List<MediaBrowserCompat.MediaItem> getArtistItems() {
        List<Artist> artists = LibraryListBuilder.getArtists(this);
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (Artist artist : artists) {
            int noOfAlbums = artist.getNoOfAlbums();
            String albumCount = noOfAlbums + " ";
            // Counts of 0 and 1 use the singular strings, so an artist with 1 album and 12 tracks
            // gets the singular album string and the plural song string.
            String albumText = noOfAlbums <= 1 ? albumCount + getString(R.string.str_info_album_one)
                    : albumCount + getString(R.string.str_info_album_multi);
            int noOfTracks = artist.getNoOfTracks();
            String trackCount = noOfTracks + " ";
            String subtitle = albumText + ", " + (noOfTracks <= 1
                    ? trackCount + getString(R.string.str_info_song_one)
                    : trackCount + getString(R.string.str_info_song_multi));
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("_artist_" + artist.getArtistName())
                    .setTitle(artist.getArtistName()).setSubtitle(subtitle).setIconUri(artist.getAlbumArtUri());
            items.add(new MediaBrowserCompat.MediaItem(builder.build(), 1));
        }
        return items;
    }

    private void showShuffleToast(int messageId) {
        UtilsLib.showToast(this, getString(messageId));
    }

    void sendPlaybackMessage(int what, int arg1, int arg2, Object obj) {
        // Replaces any pending message with the same code, so rapid seeks from the main thread
        // collapse into the latest one.
        playbackHandler.removeMessages(what);
        playbackHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    private List<MediaBrowserCompat.MediaItem> getFolderItems() {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        List<Folder> folders;
        try {
            AppModule manager = AppModule.getInstance();
            if (!manager.isInitialized()) {
                manager.init(this);
            }
            folders = manager.getDaoHelper().getIncludeFolderNameASC();
            if (folders == null) {
                folders = new ArrayList<>();
            }
        } catch (Exception e) {
            folders = new ArrayList<>();
        }
        List<Folder> visibleFolders = new ArrayList<>();
        // With the hide-short-songs preference on, a folder is listed only if at least one song is
        // longer than the minimum duration.
        if (PreferenceHelper.isHideShortSongs(this)) {
            for (Folder folder : folders) {
                for (Song song : folder.getSongList()) {
                    if (song.getDuration() > PreferenceHelper.getMinDuration(this)) {
                        visibleFolders.add(folder);
                        break;
                    }
                }
            }
        } else {
            visibleFolders.addAll(folders);
        }
        for (Folder folder : visibleFolders) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("_folder_" + folder.getId())
                    .setTitle(folder.getName())
                    .setIconUri(MusicUtils.getResourceUri(this, R.drawable.img_auto_icon_folder));
            items.add(new MediaBrowserCompat.MediaItem(builder.build(), 1));
        }
        return items;
    }

    /**
     * Updates the in-memory cache and the database for the audiobook; errors are ignored so a
     * failed write does not break pause or skip.
     */
    private static void saveAudioBookPosition(Song song, int position) {
        try {
            AudioBookCache.getInstance().updatePosition(song.cursorId, position);
            AppModule.getInstance().getDaoHelper().updateSongInAudioBookPosition(song.cursorId, position);
        } catch (Exception e) {
        }
    }

    private List<MediaBrowserCompat.MediaItem> getGenreItems() {
        List<Genre> genres = LibraryListBuilder.getGenres(this);
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (Genre genre : genres) {
            int noOfTracks = genre.getNoOfTracks();
            String trackCount = noOfTracks + " ";
            // A genre with 0 or 1 track uses the singular songs string.
            String subtitle = noOfTracks <= 1 ? trackCount + getString(R.string.str_info_song_one)
                    : trackCount + getString(R.string.str_info_song_multi);
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("_genre_" + genre.getGenreName())
                    .setTitle(genre.getGenreName()).setSubtitle(subtitle);
            items.add(new MediaBrowserCompat.MediaItem(builder.build(), 1));
        }
        return items;
    }

    /**
     * Runs on the service thread after updatePlaybackState built the state; custom actions are
     * added just before publishing so they match the current song.
     */
    private void applyPlaybackState(PlaybackStateCompat.Builder builder) {
        addCustomActions(builder);
        MediaSessionCompat session = mediaSession;
        if (session != null) {
            session.setPlaybackState(builder.build());
        }
    }

    private void sendPublicBroadcast(String action) {
        try {
            // Rewrites the app's action prefix to the com.android.music prefix, the widely used
            // media-broadcast format, so the playstatechanged action becomes
            // com.android.music.playstatechanged. It is sent only for a real song, with track
            // details, offset and playing state.
            Intent intent = new Intent(action.replace("com.toh.mp3.music.player", "com.android.music"));
            Song song = getCurrentSong();
            if (song != null && song != Song.EMPTY_SONG) {
                intent.putExtra("id", song.cursorId);
                intent.putExtra("artist", song.getArtistName());
                intent.putExtra("album", song.getAlbumName());
                intent.putExtra("track", song.getTitle());
                intent.putExtra("duration", song.duration);
                intent.putExtra("position", (long) getPosition());
                intent.putExtra("playing", isPlaying());
                intent.putExtra("scrobbling_source", "com.toh.mp3.music.player");
                sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lists playlists, including favorites, in the playlist sort. Those without displayable songs
     * are skipped, and the total duration is appended only for playlists under 500 tracks.
     */
    private List<MediaBrowserCompat.MediaItem> getPlaylistItems() {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        List<Playlist> playlists;
        try {
            AppModule manager = AppModule.getInstance();
            if (!manager.isInitialized()) {
                manager.init(this);
            }
            playlists = manager.getDaoHelper().getPlaylistsWFavorite(PreferenceHelper.getPlaylistSort(this),
                    PreferenceHelper.isPlaylistSortAsc(this));
            if (playlists == null) {
                playlists = new ArrayList<>();
            }
        } catch (Exception e) {
            playlists = new ArrayList<>();
        }
        List<Playlist> nonEmptyPlaylists = new ArrayList<>();
        for (Playlist playlist : playlists) {
            // The song list is reset and recounted before the emptiness check, so track counts
            // reflect what would be shown.
            playlist.resetSongList();
            List<Song> songShowInPlaylist = playlist.getSongShowInPlaylist();
            if (CollectionUtils.isNotEmpty(songShowInPlaylist)) {
                playlist.saveSongListTempAndUpdateNoOfTrack(songShowInPlaylist);
                playlist.setSongAvatar(AppModule.getInstance().getDaoHelper().getASongListOfPlaylist(playlist.getId()));
                nonEmptyPlaylists.add(playlist);
            }
        }
        for (Playlist playlist : nonEmptyPlaylists) {
            int noOfTracks = playlist.getNoOfTracks();
            String trackCount = noOfTracks + " ";
            String subtitle;
            if (noOfTracks <= 1) {
                subtitle = trackCount + getString(R.string.str_info_song_one);
            } else {
                subtitle = trackCount + getString(R.string.str_info_song_multi);
            }
            if (noOfTracks < 500) {
                subtitle = subtitle + " [" + MusicUtils.formatDuration(playlist.totalTime) + "]";
            }
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("_playlist_" + playlist.getId())
                    .setTitle(playlist.getShowedPlaylistName()).setSubtitle(subtitle);
            items.add(new MediaBrowserCompat.MediaItem(builder.build(), 1));
        }
        return items;
    }

    private void onSongsUpdated(Boolean updated) {
        // Runs on the main thread after updateSongs; the queue is saved at once and the dirty flag
        // cleared before metachanged refreshes the UI.
        if (updated) {
            saveQueues(songQueue);
            queueNeedsSave = false;
            notifyChange("com.toh.mp3.music.player.metachanged");
        }
    }

    /**
     * Builds playable items from songs, prepending a shuffle entry with id "-1" when there are
     * more than 2. The list is stored in browseSongs, even when empty, for playBrowseSongById to
     * resolve ids against. subtitleType 1 shows the album, anything else the artist.
     */
    private List<MediaBrowserCompat.MediaItem> toMediaItems(List<Song> songs, int subtitleType) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        if (songs != null && !songs.isEmpty()) {
            if (songs.size() > 2) {
                MediaDescriptionCompat.Builder shuffleBuilder = new MediaDescriptionCompat.Builder().setMediaId("-1")
                        .setTitle(getString(R.string.str_android_auto_item_shuffle))
                        .setIconUri(MusicUtils.getResourceUri(this, R.drawable.img_auto_icon_shuffle_all));
                items.add(new MediaBrowserCompat.MediaItem(shuffleBuilder.build(), 2));
            }
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            for (Song song : songs) {
                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                        .setMediaId("" + song.getId()).setTitle(song.getTitle());
                if (subtitleType == 1) {
                    builder.setSubtitle(MusicUtils.formatDuration(song.getDuration()) + " " + song.getAlbumName());
                } else {
                    builder.setSubtitle(MusicUtils.formatDuration(song.getDuration()) + " " + song.getArtistName());
                }
                builder.setIconUri(ContentUris.withAppendedId(artworkUri, song.albumId));
                items.add(new MediaBrowserCompat.MediaItem(builder.build(), 2));
            }
            browseSongs = songs;
            return items;
        }
        browseSongs = songs;
        return items;
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    private List<MediaBrowserCompat.MediaItem> getPlaylistSongItems(String parentId) {
        // Strips the 10-character "_playlist_" prefix; songs are sorted by the playlist's own
        // saved sort rather than a global preference.
        long playlistId = Long.parseLong(parentId.substring(10));
        List<Song> songs = new ArrayList<>();
        try {
            AppModule manager = AppModule.getInstance();
            if (!manager.isInitialized()) {
                manager.init(this);
            }
            Playlist playlist = manager.getDaoHelper().getPlaylist(playlistId);
            if (playlist != null) {
                SongSort songSort = SongSort.getSongSort(playlist.getSortType());
                boolean sortAsc = playlist.getIsSortAsc() == 1;
                songs = manager.getDaoHelper().getSongListOfPlaylist(playlistId, songSort, sortAsc);
            }
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return toMediaItems(songs, 2);
    }

    /**
     * For each updated song, replaces the first entry with the same id in each list with the new
     * object, for example after a tag edit. Empty input completes without onNext, so
     * onSongsUpdated does not run.
     */
    private void updateSongsInQueue(List<Song> songs, ObservableEmitter<Boolean> emitter) {
        if (songs != null && !songs.isEmpty()) {
            try {
                for (Song song : songs) {
                    for (int i = 0; i < songQueue.size(); i++) {
                        if (songQueue.get(i).getId().equals(song.getId())) {
                            songQueue.set(i, song);
                            break;
                        }
                    }
                    for (int i = 0; i < playOrder.size(); i++) {
                        if (playOrder.get(i).getId().equals(song.getId())) {
                            playOrder.set(i, song);
                            break;
                        }
                    }
                }
                emitter.onNext(Boolean.TRUE);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
        }
        emitter.onComplete();
    }

    /**
     * These ids must match the branches of loadChildren (browsable entries) and onPlayFromMediaId
     * ("play_all", "shuffle_all").
     */
    private List<MediaBrowserCompat.MediaItem> getRootItems() {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        MediaDescriptionCompat.Builder albums = new MediaDescriptionCompat.Builder().setMediaId("album")
                .setTitle(getString(R.string.str_tab_album_title))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.img_auto_icon_album));
        items.add(new MediaBrowserCompat.MediaItem(albums.build(), 1));
        MediaDescriptionCompat.Builder artists = new MediaDescriptionCompat.Builder().setMediaId("artist")
                .setTitle(getString(R.string.str_tab_artist_title))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.img_auto_icon_artist));
        items.add(new MediaBrowserCompat.MediaItem(artists.build(), 1));
        MediaDescriptionCompat.Builder playlists = new MediaDescriptionCompat.Builder().setMediaId("playlist")
                .setTitle(getString(R.string.str_tab_playlist_title))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.img_auto_icon_playlist));
        items.add(new MediaBrowserCompat.MediaItem(playlists.build(), 1));
        MediaDescriptionCompat.Builder playAll = new MediaDescriptionCompat.Builder().setMediaId("play_all")
                .setTitle(getString(R.string.str_play_all_msg))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.img_auto_icon_play_all));
        items.add(new MediaBrowserCompat.MediaItem(playAll.build(), 2));
        MediaDescriptionCompat.Builder shuffleAll = new MediaDescriptionCompat.Builder().setMediaId("shuffle_all")
                .setTitle(getString(R.string.str_shuffle_all))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.img_auto_icon_shuffle_all));
        items.add(new MediaBrowserCompat.MediaItem(shuffleAll.build(), 2));
        MediaDescriptionCompat.Builder songs = new MediaDescriptionCompat.Builder().setMediaId("songs")
                .setTitle(getString(R.string.str_tab_song_title))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.img_auto_icon_all_song));
        items.add(new MediaBrowserCompat.MediaItem(songs.build(), 1));
        MediaDescriptionCompat.Builder folders = new MediaDescriptionCompat.Builder().setMediaId("folder")
                .setTitle(getString(R.string.str_tab_folders_title))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.img_auto_icon_folder));
        items.add(new MediaBrowserCompat.MediaItem(folders.build(), 1));
        MediaDescriptionCompat.Builder genres = new MediaDescriptionCompat.Builder().setMediaId("genre")
                .setTitle(getString(R.string.str_tab_genre_title))
                .setIconUri(MusicUtils.getResourceUri(this, R.drawable.img_auto_icon_genre));
        items.add(new MediaBrowserCompat.MediaItem(genres.build(), 1));
        return items;
    }

    /**
     * Any failure or null result becomes an empty list, so callers check emptiness rather than
     * catch errors.
     */
    private List<Song> getRootItemsSongs() {
        List<Song> songs;
        try {
            AppModule manager = AppModule.getInstance();
            if (!manager.isInitialized()) {
                manager.init(this);
            }
            songs = manager.getDaoHelper().getSongList(PreferenceHelper.getSongSort(this), PreferenceHelper.isSongSortAsc(this));
            if (songs == null) {
                songs = new ArrayList<>();
            }
        } catch (Exception e) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    /**
     * In-app listeners first through notifyChange, then the public broadcast for outside apps.
     */
    private void notifyAndBroadcast(String action) {
        notifyChange(action);
        sendPublicBroadcast(action);
    }

    private void playAllFromStart() {
        // Shuffle is turned off before setQueueList so openQueue keeps library order, starting at
        // index 0.
        updateShuffleMode(0);
        setQueueList(new ArrayList<>(getRootItemsSongs()), 0);
    }

    /**
     * Opens getCurrentSong() in the player. The duration countdown is cancelled first because it
     * belongs to the previous track. Any exception counts as a failed open.
     */
    private boolean openCurrent() {
        synchronized (this) {
            try {
                Handler handler = positionHandler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                boolean opened = mediaPlayer.setDataSource(getCurrentSong().data);
                // 9999999 marks a song whose duration is not known yet
                if (getCurrentSong().duration == 9999999L) {
                    getCurrentSong().duration = mediaPlayer.getDuration();
                }
                return opened;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Sets queuePosition before opening because openCurrent reads the track through
     * getCurrentSong. A restored-queue failure keeps the new index if the file exists and restores
     * the old one if it does not. -1 changes nothing and returns false.
     */
    private boolean openTrackAt(int index) {
        synchronized (this) {
            if (index != -1) {
                int previousPosition = queuePosition;
                queuePosition = index;
                boolean opened = openCurrent();
                // With gapless on, the following track is readied as soon as this one opens.
                if (opened && PreferenceHelper.isGaplessPlayback(this)) {
                    prepareNext();
                }
                if (!opened && isInitialQueue) {
                    currentFileExists = currentSongFileExists();
                    if (currentFileExists) {
                        notifyAndBroadcast("com.toh.mp3.music.player.metachanged");
                    } else {
                        queuePosition = previousPosition;
                    }
                } else {
                    notifyAndBroadcast("com.toh.mp3.music.player.metachanged");
                }
                metaChangePending = false;
                return opened;
            }
        }
        return false;
    }

    /**
     * Plays a browsed song; a negative id is the shuffle entry. When browseSongs matches songQueue
     * id by id in order, shuffle off jumps within the queue; otherwise the browsed list becomes
     * the new queue. Example: browsed [5,8,9] equals the queue, so clicking 8 plays index 1 in
     * place.
     */
    private void playBrowseSongById(String mediaId) {
        long songId = Long.parseLong(mediaId);
        List<Song> songs = browseSongs;
        if (songs != null && !songs.isEmpty()) {
            int index;
            if (songId >= 0L) {
                index = -1;
                for (int i = 0; i < browseSongs.size(); i++) {
                    if (browseSongs.get(i).getId().longValue() == songId) {
                        index = i;
                        break;
                    }
                }
            } else {
                index = 0;
            }
            if (index < 0) {
                return;
            }
            if (browseSongs.size() == songQueue.size()) {
                boolean sameQueue = true;
                for (int i = 0; i < browseSongs.size(); i++) {
                    if (!Objects.equals(browseSongs.get(i).getId(), songQueue.get(i).getId())) {
                        sameQueue = false;
                        break;
                    }
                }
                if (sameQueue) {
                    if (songId < 0L) {
                        // A random start turns shuffle on; openQueue then shuffles around that
                        // song and plays from index 0.
                        int randomIndex = new Random(System.currentTimeMillis()).nextInt(browseSongs.size());
                        updateShuffleMode(1);
                        openQueue(browseSongs, randomIndex, true);
                        return;
                    }
                    if (shuffleMode == 0) {
                        playIndexSkipping(index, false);
                        return;
                    }
                    openQueue(browseSongs, index, true);
                    return;
                }
            }
            if (songId < 0L) {
                int randomIndex = new Random(System.currentTimeMillis()).nextInt(browseSongs.size());
                updateShuffleMode(1);
                openQueue(browseSongs, randomIndex, true);
            } else {
                updateShuffleMode(0);
                openQueue(browseSongs, index, true);
            }
        }
    }

    private void handleAutoAction(String action, Bundle extras) {
        if ("aa_action_favorit".equals(action)) {
            // Logged from the state before the toggle, so a song shown as favorite logs
            // un_favourite.
            FirebaseEvents.logPopupEvent("app_notification", isCurrentSongFavorite() ? "un_favourite" : "favourite", "");
            toggleFavoriteCurrent(false);
            return;
        }
        if ("aa_action_repeat".equals(action)) {
            toggleRepeat();
            updatePlaybackState();
            int mode = getRepeatMode();
            if (mode == 0) {
                FirebaseEvents.logPopupEvent("app_notification", "repeat_off", "");
            } else if (mode == 1) {
                FirebaseEvents.logPopupEvent("app_notification", "repeat_all", "");
            } else if (mode == 2) {
                FirebaseEvents.logPopupEvent("app_notification", "repeat_one", "");
            }
            return;
        }
        if ("aa_action_shuffle".equals(action)) {
            toggleShuffle();
            updatePlaybackState();
            FirebaseEvents.logPopupEvent("app_notification", com.obralix.music.services.music.MusicPlayer.isShuffleOn() ? "shuffle_on" : "shuffle_off", "");
        }
        if ("aa_action_close".equals(action)) {
            FirebaseEvents.logPopupEvent("app_notification", "close", "");
            stopPlayback();
        }
    }

    /**
     * For a real song, or for queuechangedempty, the work waits for
     * PreferenceHelper.refreshSongInfo and continues in onSongInfoUpdated; otherwise it runs
     * directly. Both paths use updateUI false and broadcast locally.
     */
    private void notifyChange(String action) {
        Song song = getCurrentSong();
        if (song != null && song != Song.EMPTY_SONG || action.equals("com.toh.mp3.music.player.queuechangedempty")) {
            PreferenceHelper.refreshSongInfo(this, song, updated -> onSongInfoUpdated(action, updated));
        } else {
            handleStateChange(action, false);
            sendLocalBroadcast(action);
        }
    }

    /**
     * Saves audiobook progress before leaving the track. A forced skip records the song and offset
     * so play() can resume there if the same song returns. The index comes from getNextPosition,
     * where -1 means nothing.
     */
    public void skipToNext(boolean force) {
        saveAudioBookProgress();
        if (force) {
            try {
                Song song = getCurrentSong();
                if (song != null) {
                    lastSkippedSongId = song.getId();
                    lastSkippedPosition = getPosition();
                }
            } catch (Exception e) {
            }
        }
        playSongAt(getNextPosition(force, false));
    }

    public void playNext(boolean force, boolean skipUnplayable) {
        // Unlike skipToNext, records no skip point and passes the skip-unplayable flag through to
        // openTrack.
        playIndexSkipping(getNextPosition(force, false), skipUnplayable);
    }

    public void startForegroundNotification() {
        MusicNotificationManager helper = notificationHelper;
        if (helper != null) {
            helper.showDefaultNotification(this);
        }
    }

    /**
     * Restarts the end-of-track countdown 500 ms from now, only when the preload preference is on,
     * with its paused-check counter reset.
     */
    public void startDurationTracking() {
        if (positionHandler == null) {
            positionHandler = new Handler();
        }
        positionHandler.removeCallbacks(durationRunnable);
        if (PreferenceHelper.isPreloadNextEnabled(this)) {
            durationRunnable.reset();
            positionHandler.postDelayed(durationRunnable, 500L);
        }
    }

    public void skipToPrevious(boolean force) {
        // Saves audiobook progress before moving; getPreviousPosition never returns -1, so this
        // always posts a message.
        saveAudioBookProgress();
        playSongAt(getPreviousPosition(force));
    }

    /**
     * Marks the notification as shown, refreshes its favorite state, then republishes session
     * metadata.
     */
    public void showNotification() {
        MusicNotificationManager helper = notificationHelper;
        if (helper != null) {
            helper.setShowNotification(true);
            updateNotificationFavorite();
        }
        updateMetadata();
    }

    public void acquireWakeLock(long timeout) {
        // The lock is not reference counted, so a single release ends any number of acquires; the
        // timeout releases it anyway.
        wakeLock.acquire(timeout);
    }

    /**
     * Increments the play count of the given song, then saves history for the current song by
     * cursor id.
     */
    public void updateRecentHistory(Song song) {
        if (isInvalidSong(song)) {
            return;
        }
        AppModule.getInstance().getOrInitDaoHelper(this).increasePlayCountSongHistory(song.getCursorId());
        AppModule.getInstance().getDaoHelper().saveSongHistory(getCurrentSong().cursorId);
    }

    public void playSongAt(int position) {
        // -1 is getNextPosition's "nothing next" and is ignored; a pending message 3 is replaced
        // so only the latest choice opens.
        if (position == -1) {
            return;
        }
        playbackHandler.removeMessages(3);
        playbackHandler.obtainMessage(3, position, 0).sendToTarget();
    }

    public void playIndexSkipping(int position, boolean skipUnplayable) {
        if (position == -1) {
            return;
        }
        playbackHandler.removeMessages(3);
        // arg2 carries the skip flag that openTrack reads as arg2 == 1.
        playbackHandler.obtainMessage(3, position, skipUnplayable ? 1 : 0).sendToTarget();
    }

    public void stopAndHideNotification() {
        pause();
        notificationHelper.cancelNotification();
    }

    /**
     * Position -1 appends. With shuffle on, songs go into playOrder at position, shuffled if
     * several, and into songQueue right after the current song's original index; if that index is
     * 3, they are inserted at 4. With shuffle off both lists share the position.
     */
    public void addSongsAt(int position, List<Song> songs) {
        try {
            if (position == -1) {
                position = playOrder.size();
            }
            if (getShuffleMode() == 1) {
                int originalPosition = getOriginalPosition() + 1;
                if (songs.size() > 1) {
                    ArrayList<Song> shuffled = new ArrayList<>(songs);
                    Collections.shuffle(shuffled);
                    playOrder.addAll(position, shuffled);
                } else {
                    playOrder.addAll(position, songs);
                }
                int insertAt = originalPosition == -1 ? songQueue.size() - 1 : originalPosition;
                songQueue.addAll(insertAt, songs);
            } else {
                playOrder.addAll(position, songs);
                songQueue.addAll(position, songs);
            }
            notifyAndBroadcast("com.toh.mp3.music.player.queuechanged");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android N and later with the classic preference off use MediaNotification; otherwise
     * CustomNotification. onSharedPreferenceChanged calls this again when the preference flips.
     */
    public void initNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !IntervalPreferences.getInstance(this).isClassicNotification()) {
            notificationHelper = new MediaNotification();
        } else {
            notificationHelper = new CustomNotification();
        }
        notificationHelper.setMusicService(this);
    }

    public void toggleShuffle() {
        // setShuffleMode reorders the lists and broadcasts; the toast is posted to the main thread
        // because this may run on a worker.
        int messageId;
        if (getShuffleMode() == 0) {
            setShuffleMode(1);
            messageId = R.string.status_shuffle_on;
        } else {
            setShuffleMode(0);
            messageId = R.string.status_shuffle_off;
        }
        int message = messageId;
        postToMainThread(() -> showShuffleToast(message));
    }

    public void addSongs(List<Song> songs) {
        // With shuffle on, several songs are shuffled among themselves before being appended to
        // playOrder; songQueue always gets them in the given order.
        if (getShuffleMode() == 1 && songs.size() > 1) {
            ArrayList<Song> shuffled = new ArrayList<>(songs);
            Collections.shuffle(shuffled);
            playOrder.addAll(shuffled);
        } else {
            playOrder.addAll(songs);
        }
        songQueue.addAll(songs);
        notifyAndBroadcast("com.toh.mp3.music.player.queuechanged");
    }

    /**
     * Opens the list and plays it. With shuffle 1 a random start is picked and setShuffleMode(1)
     * reshuffles around it to index 0. With 0 the current shuffle flag is kept. Off the playback
     * thread, play() is queued behind the position message, so the new track opens first. An empty
     * list shows a toast.
     */
    public void setQueueList(ArrayList<Song> songs, int shuffle) {
        if (songs != null && !songs.isEmpty()) {
            if (shuffle == 1) {
                openQueue(songs, !songs.isEmpty() ? new Random().nextInt(songs.size()) : 0, false);
                setShuffleMode(shuffle);
            } else {
                openQueue(songs, 0, false);
            }
            play();
        } else {
            MusicUtils.showToastRes(this, R.string.str_playlist_is_empty, "plis_empty");
        }
    }

    public void updateMotionSensor(boolean enabled) {
        if (enabled) {
            ShakeDetector detector = motionSensor;
            // The first enable builds the detector; later enables restart the existing one. A
            // shake skips only while playing.
            if (detector == null) {
                motionSensor = new ShakeDetector(getApplicationContext());
            } else {
                detector.start();
            }
            motionSensor.setListener(new ShakeDetector.ShakeListener() {
                @Override
                public void onShake() {
                    if (isPlaying()) {
                        skipToNext(true);
                    }
                }

                @Override
                public void onSensorUnavailable() {
                }
            });
        } else {
            ShakeDetector detector = motionSensor;
            if (detector != null) {
                detector.stop();
            }
        }
    }

    @SuppressLint("MissingPermission")
    void checkBluetoothConnection() {
        bluetoothHandler.removeCallbacksAndMessages(null);
        if (getBluetoothAdapter().getProfileConnectionState(1) != 2 && getBluetoothAdapter().getProfileConnectionState(2) != 2) {
            bluetoothHandler.postDelayed(bluetoothCheckRunnable, 200L);
        } else {
            bluetoothCheckRunnable = this::checkBluetoothOutput;
            checkBluetoothOutput();
        }
    }

    public void setFavoriteSong(Song song, boolean favorite) {
        // Wraps one song for setFavoriteSongs; null is ignored.
        if (song != null) {
            List<Song> songs = new ArrayList<>();
            songs.add(song);
            setFavoriteSongs(songs, favorite);
        }
    }

    public void rewindOrPrevious(boolean force) {
        // More than 8000 ms into a track restarts it; at 12 s the track restarts, at 5 s the
        // previous track plays.
        if (getPosition() > 8000) {
            seekTo(0);
            boolean hintShown = MusicUtils.isPreviousHintShown(this);
            if (!hasShownPreviousHint && !hintShown) {
                sendToastDuringPlayback(R.string.str_previous_hint, "pr_hint");
                hasShownPreviousHint = true;
                MusicUtils.setPreviousHintShown(this);
            }
        } else {
            skipToPrevious(force);
        }
    }

    public boolean isServiceRunning() {
        return isServiceStarted;
    }

    /**
     * Updates the notification helper's favorite cache for each song, refreshes the notification
     * when the current song is among them, then republishes session state and broadcasts.
     */
    public void setFavoriteSongs(List<Song> songs, boolean favorite) {
        if (!UtilsLib.isEmptyList(songs)) {
            if (notificationHelper != null) {
                Song current = getCurrentSong();
                for (Song song : songs) {
                    notificationHelper.setFavorite(song, favorite);
                    if (song != null && song.cursorId == current.cursorId) {
                        notificationHelper.refreshNotification();
                    }
                }
            }
            updatePlaybackState();
            notifyAndBroadcast("com.toh.mp3.music.player.favoritesstatechanged");
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void notifyFavoritesChanged() {
        sendLocalBroadcast("com.toh.mp3.music.player.favoritesstatechanged");
    }

    public boolean isLastTrack() {
        // With an empty queue and no position both sides are -1, so this is true.
        return getQueuePosition() == getPlayingQueue().size() - 1;
    }

    /**
     * Only for songs cached as audiobooks. The offset is read now on the caller's thread, and the
     * write runs on the service thread.
     */
    public void saveAudioBookProgress() {
        Song song = getCurrentSong();
        if (song != null && song != Song.EMPTY_SONG && AudioBookCache.getInstance().isAudioBook(song.cursorId)) {
            try {
                int position = getPosition();
                serviceHandler.post(() -> saveAudioBookPosition(song, position));
            } catch (Exception e) {
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Hides the notification, then pauses; if nothing was playing, a refresh applies the hidden
     * state instead.
     */
    public void stopPlayback() {
        MusicNotificationManager helper = notificationHelper;
        if (helper != null) {
            helper.setShowNotification(false);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pause();
            } else {
                notificationHelper.refreshNotification();
            }
        }
    }

    public void notifySeek() {
        notifyAndBroadcast("com.toh.mp3.music.player.playstatechangedseekto");
    }

    public boolean isQueueRestored() {
        return queueRestored;
    }

    /**
     * Clears both lists and queues position -1, which resets the player through message 5;
     * currentSong is nulled so the next play counts as a new track.
     */
    public void clearQueue() {
        try {
            playOrder.clear();
            songQueue.clear();
            currentSong = null;
            setQueuePosition(-1);
            notifyAndBroadcast("com.toh.mp3.music.player.queuechangedempty");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRestoringQueue() {
        return restoringQueue;
    }

    public void updatePlaybackState() {
        try {
            // Without a player the queue index is used as the position value.
            long position = mediaPlayer != null ? mediaPlayer.getPosition() : getQueuePosition();
            Long id = getCurrentSong().getId();
            // The action mask is passed as given; the state is built on the caller's thread and
            // published on the service thread by applyPlaybackState.
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder().setActions(2871L)
                    .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, position, getPlaybackSpeed())
                    .setActiveQueueItemId(id == null ? 0L : id.longValue());
            serviceHandler.post(() -> applyPlaybackState(builder));
        } catch (Exception e) {
        }
    }

    /**
     * Waits for a running restore on a helper thread polling every 100 ms, then moves to the
     * service thread. If already playing nothing happens. An empty queue loads the library and
     * plays its first song; otherwise playback resumes on the playback thread.
     */
    public void playOrLoadSongs() {
        if (restoringQueue) {
            new Thread() {
                @Override
                public void run() {
                    while (restoringQueue) {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                        }
                    }
                    playOrLoadSongs();
                }
            }.start();
            return;
        }
        if (Looper.myLooper() != serviceHandler.getLooper()) {
            postToWorker(this::playOrLoadSongs);
            return;
        }
        if (isPlaying()) {
            return;
        }
        if (UtilsLib.isEmptyList(getPlayingQueue())) {
            // Without subscribeOn, the library query runs here on the service thread; observeOn
            // moves only the result handling to io.
            Single.fromCallable(this::loadSongsForPlay).observeOn(Schedulers.io()).subscribe(songs -> onSongsLoadedAsync(songs), DebugLog::loge);
        } else {
            Handler handler = playbackHandler;
            if (handler != null) {
                handler.post(this::playAndUpdateMetadata);
            }
        }
    }

    /**
     * Reads only the notification helper's cached favorite map; a song with no cached entry counts
     * as not favorite.
     */
    public boolean isCurrentSongFavorite() {
        boolean favorite = false;
        try {
            if (notificationHelper != null && getCurrentSong() != Song.EMPTY_SONG) {
                Song song = getCurrentSong();
                Map<Long, Boolean> favorites = notificationHelper.favoriteStates;
                if (favorites.containsKey(song.getId())) {
                    long id = song.getId();
                    if (favorites.containsKey(id)) {
                        Boolean value = favorites.get(id);
                        if (value != null && value) {
                            favorite = true;
                        }
                        return favorite;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return false;
    }

    public void updateNotificationFavorite() {
        Song song = getCurrentSong();
        MusicNotificationManager helper = notificationHelper;
        // Refreshes immediately when the helper already knows the song's favorite state, otherwise
        // asks it to load that state.
        if (helper != null && song != null && song.cursorId != -1) {
            if (helper.isFavorite(song)) {
                notificationHelper.refreshNotification();
            } else {
                notificationHelper.loadFavoriteStatus(song);
            }
        }
    }

    @SuppressLint("CheckResult")
    public void updateSongs(List<Song> songs) {
        // The list edits run on the io scheduler and the save runs on the main thread; errors are
        // only logged.
        Observable.<Boolean>create(emitter -> updateSongsInQueue(songs, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(updated -> onSongsUpdated(updated), throwable -> logError(throwable));
    }

    public AudioPlayer getActivePlayer() {
        // Delegates to the player, or returns null before the player exists or after release.
        if (mediaPlayer != null) {
            return mediaPlayer.getActivePlayer();
        }
        return null;
    }

    /**
     * Forwards the action to every widget layout; an exception is logged and reported to
     * Crashlytics.
     */
    public void updateWidgets(String what) {
        try {
            appWidget4x1Classic.onMusicChanged(this, what);
            appWidget4x1Card.onMusicChanged(this, what);
            appWidget4x2.onMusicChanged(this, what);
            appWidget4x5.onMusicChanged(this, what);
            appWidget5x1.onMusicChanged(this, what);
            appWidget5x2.onMusicChanged(this, what);
            appWidget5x5.onMusicChanged(this, what);
            queueWidget1.onMusicChanged(this, what);
            queueWidget2.onMusicChanged(this, what);
            appWidget2x1.onMusicChanged(this, what);
            appWidget3x1.onMusicChanged(this, what);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void toggleRepeat() {
        // Cycles off, all, one, off, and mode 3 also goes to off; each step toasts the new mode on
        // the main thread.
        int mode = getRepeatMode();
        int messageId;
        if (mode == 0) {
            setRepeatMode(1);
            messageId = R.string.status_repeat_all;
        } else if (mode == 1) {
            setRepeatMode(2);
            messageId = R.string.status_repeat_one;
        } else {
            setRepeatMode(0);
            messageId = R.string.status_repeat_off;
        }
        int message = messageId;
        postToMainThread(() -> showRepeatToast(message));
    }

    public void scheduleCacheAds(long delayMillis) {
        // Replaces any pending cache run with one after delayMillis.
        adsHandler.removeCallbacks(cacheAdsRunnable);
        adsHandler.postDelayed(cacheAdsRunnable, delayMillis);
    }

    public void playSongFromWidget(long songId) {
        // The queue search runs on the service thread rather than the caller's.
        postToWorker(() -> playSongById(songId));
    }

    public void notifyMetaChanged() {
        // Runs handleStateChange with saving, then broadcasts locally.
        notifyStateChangeWithSave("com.toh.mp3.music.player.metachanged");
        sendLocalBroadcast("com.toh.mp3.music.player.metachanged");
    }

    public void releaseWakeLock() {
        // Guarded because releasing a lock that is not held throws.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void notifyPositionChanged() {
        // Prepares the gapless next track after a reorder and broadcasts the new position.
        notifyStateChangeWithSave("com.toh.mp3.music.player.playingchangedpos");
        sendLocalBroadcast("com.toh.mp3.music.player.playingchangedpos");
    }

    public AudioPlayer getNextPlayer() {
        // Delegates to the player, or returns null when there is none.
        if (mediaPlayer != null) {
            return mediaPlayer.getNextPlayer();
        }
        return null;
    }

    /**
     * The player's equalizer if it exists yet, else null.
     */
    public EqualizerController getEqualizerSession() {
        return mediaPlayer != null ? mediaPlayer.peekEqualizer() : null;
    }

    /**
     * The player's equalizer, created on first use; null without a player.
     */
    public EqualizerController getPlayerSession() {
        return mediaPlayer != null ? mediaPlayer.getEqualizer() : null;
    }

    /**
     * Notifies listeners after removal.
     */
    public boolean removeSongs(List<Song> songs) {
        return removeSongs(songs, true);
    }

    /**
     * The current song is left out of the bulk removal, located in the rebuilt play order, then
     * removed itself, so queuePosition lands on the song after it. Example: [A,B,C,D] playing C,
     * removing A and C gives [B,C,D] at 1, then [B,D] at 1, and D opens.
     */
    public boolean removeSongs(List<Song> songs, boolean notify) {
        List<Song> toRemove = new ArrayList<>(songs);
        int position = queuePosition;
        Song current;
        if (position >= 0 && position < playOrder.size()) {
            current = playOrder.get(queuePosition);
        } else {
            current = null;
        }
        boolean removesCurrent = toRemove.contains(current);
        boolean changed = false;
        if (removesCurrent) {
            toRemove.remove(current);
        }
        List<Song> remaining = MusicUtils.removeSongs(new ArrayList<>(songQueue), toRemove);
        boolean removed = remaining.size() < songQueue.size();
        try {
            songQueue.clear();
            songQueue.addAll(remaining);
            if (shuffleMode == 1) {
                List<Song> remainingOrder = MusicUtils.removeSongs(new ArrayList<>(playOrder), toRemove);
                playOrder.clear();
                playOrder.addAll(remainingOrder);
            } else {
                playOrder.clear();
                playOrder.addAll(remaining);
            }
            if (current != null && playOrder.contains(current)) {
                queuePosition = playOrder.indexOf(current);
            }
            if (removesCurrent) {
                playOrder.remove(current);
                boolean removedCurrent = songQueue.remove(current);
                if (!removed) {
                    removed = removedCurrent;
                }
            }
            // Clamps when the removed songs included the tail; an emptied queue ends at -1.
            if (queuePosition > playOrder.size() - 1) {
                queuePosition = playOrder.size() - 1;
            }
            changed = removed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (removesCurrent && !playOrder.isEmpty()) {
            openCurrent();
        }
        if (changed && notify) {
            // An emptied queue sends queuechangedempty, and queuechanged follows it in every case.
            if (playOrder.isEmpty() || songQueue.isEmpty()) {
                DebugLog.loge("notifyChange QUEUE_CHANGED_EMPTY");
                notifyAndBroadcast("com.toh.mp3.music.player.queuechangedempty");
            }
            DebugLog.loge("notifyChange QUEUE_CHANGED");
            notifyAndBroadcast("com.toh.mp3.music.player.queuechanged");
        }
        return changed;
    }

    public int getAudioSessionId() {
        // -1 means no player.
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }
        return -1;
    }

    /**
     * Below Android O the legacy call is used. From O, one AudioFocusRequest is built and kept so
     * abandonAudioFocus can pass the same object. setWillPauseWhenDucked(true) makes the platform
     * report ducking to the listener instead of lowering volume itself.
     */
    public boolean requestAudioFocus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getAudioManager().requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        if (audioAttributes == null) {
            audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
        }
        if (audioFocusRequest == null) {
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(audioAttributes)
                    .setWillPauseWhenDucked(true).setOnAudioFocusChangeListener(audioFocusListener).build();
        }
        return getAudioManager().requestAudioFocus(audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onNextStarted() {
        playbackHandler.sendEmptyMessage(2);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale is applied before the base context is attached so resources and strings
        // follow the app's language.
        super.attachBaseContext(LocaleHelper.applyLocale(context));
        Log.d(TAG, "attachBaseContext");
    }

    // Sleep timer ticks on the service thread
    @Override
    public void onMessage(Message message) {
        // Reschedules: with more than 1000 ms left it wakes 500 ms before the end, within 1000 ms
        // every 100 ms, and at 200 ms or less it fires. A 10-minute timer first waits 599500 ms.
        // If the player is not playing when it fires, the deadline is cleared without a fired
        // state.
        if (message.what == 100) {
            if (sleepTimerEnd <= 0L) {
                return;
            }
            long remaining = getSleepTimerRemaining();
            if (remaining <= 200L) {
                sleepTimerEnd = -1L;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    sleepTimerFired = true;
                    saveAudioBookProgress();
                    shouldPlayOnFocusGain = false;
                    shouldPlayOnDuckChange = false;
                    mediaPlayer.pause();
                } else {
                    sleepDeadline = -1L;
                }
                notifyAndBroadcast("com.toh.mp3.music.player.playstatechanged");
            } else if (remaining <= 1000L) {
                serviceHandler.sendEmptyMessageDelayed(100, 100L);
            } else {
                serviceHandler.sendEmptyMessageDelayed(100, remaining - 500L);
            }
        }
    }

    BluetoothAdapter getBluetoothAdapter() {
        // Cached after the first lookup through the bluetooth system service.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = getBluetoothManager().getAdapter();
        }
        return bluetoothAdapter;
    }

    @Override
    public void onPlaybackError(boolean success) {
        // Resumes only when the player reports the error as recovered.
        if (success) {
            play();
        }
    }

    BluetoothManager getBluetoothManager() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
        }
        return bluetoothManager;
    }

    public void postToWorker(Runnable runnable) {
        // Work is dropped once the service thread has quit, so posts after onDestroy are ignored.
        if (serviceHandler != null) {
            Thread thread = serviceThread;
            if (thread != null && thread.isAlive()) {
                serviceHandler.post(runnable);
            }
        }
    }

    @Override
    public void onNoNextPlayer() {
        acquireWakeLock(30000L);
        playbackHandler.sendEmptyMessage(1);
    }

    public int getShuffleIcon() {
        return shuffleMode == 0 ? R.drawable.img_auto_ic_shuffle_off : R.drawable.img_auto_ic_shuffle_on;
    }

    public void postToMainThread(Runnable runnable) {
        // Dropped after onDestroy so nothing runs against a torn-down service.
        if (isDestroyed()) {
            return;
        }
        mainHandler.post(runnable);
    }

    /**
     * Never returns null: out of range gives EMPTY_SONG. A song with a null id, including
     * EMPTY_SONG, gets -1 written into it so callers can unbox the id.
     */
    public Song getCurrentSong() {
        Song song = getSongAt(getQueuePosition());
        if (song == null) {
            song = Song.EMPTY_SONG;
        }
        if (song.getId() == null) {
            song.setId(-1L);
        }
        return song;
    }

    public float getPlaybackSpeed() {
        // 1.0 before the player exists.
        if (mediaPlayer != null) {
            return mediaPlayer.getSpeed();
        }
        return 1.0F;
    }

    /**
     * Rebuilt when missing or recycled. The vector drawable is rendered first, and the PNG
     * resource is decoded if that throws. onCreate warms it on the service thread.
     */
    public Bitmap getDefaultCoverBitmap() {
        Bitmap cover = defaultCoverBitmap;
        if (cover == null || cover.isRecycled()) {
            try {
                defaultCoverBitmap = drawableToBitmap(AppCompatResources.getDrawable(this, R.drawable.ic_cover_song_default));
            } catch (Exception e) {
                defaultCoverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_song_default_png);
            }
        }
        return defaultCoverBitmap;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Saves the queue snapshot, current song id and offset in one call.
     */
    public void saveQueueAndPosition() {
        saveQueueAsync();
        savePlaybackPosition();
        savePositionInTrack();
    }

    // Browsing is offered only to Android Auto and its simulator
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        if (clientPackageName != null && (clientPackageName.equals("com.google.android.projection.gearhead")
                || clientPackageName.equals("com.google.android.mediasimulator"))) {
            return new MediaBrowserServiceCompat.BrowserRoot("root", null);
        }
        // A null root refuses the browse connection.
        return null;
    }

    /**
     * Used for display. Repeat one gives the current song, mode 3 gives null, and the end of the
     * queue wraps to the first song only with repeat all. Shuffle is ignored here, unlike the
     * forced path of getNextPosition.
     */
    public Song getNextSong() {
        int mode = repeatMode;
        if (mode == 2) {
            return getCurrentSong();
        }
        Song song = null;
        if (mode == 3) {
            return null;
        }
        try {
            int next = getQueuePosition() + 1;
            if (next >= playOrder.size()) {
                if (repeatMode != 1 || playOrder.size() <= 0) {
                    return null;
                }
                song = playOrder.get(0);
            } else if (next >= 0 && next < playOrder.size()) {
                song = playOrder.get(next);
            }
        } catch (Exception e) {
        }
        return song;
    }

    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // On the main thread the result is detached and filled on the service thread, because the
        // lists come from database queries; detach must happen before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                result.detach();
            } catch (Throwable t) {
            }
            postToWorker(() -> loadChildrenAsync(parentId, result));
            return;
        }
        loadChildren(parentId, result);
    }

    /**
     * Forced with shuffle on behaves as repeat all. Repeat all wraps from the last track to 0.
     * Repeat one stays unless forced, and a forced skip wraps at the end. Mode 3 returns -1 unless
     * forced. Otherwise the last track gives -1, with a toast if forced. Example: 5 songs at index
     * 4, repeat off and forced, gives -1 and a toast.
     */
    public int getNextPosition(boolean force, boolean forGapless) {
        int position = getQueuePosition();
        int next = position + 1;
        int mode = repeatMode;
        if (shuffleMode == 1 && force) {
            mode = 1;
        }
        if (mode != 1) {
            if (mode != 2) {
                if (mode == 3 && !force) {
                    return -1;
                }
                if (isLastTrack()) {
                    if (force) {
                        sendToastDuringPlayback(R.string.str_msg_last_song, "lst_song");
                    }
                    return -1;
                }
            } else {
                if (!force) {
                    return position;
                }
                if (isLastTrack()) {
                    return 0;
                }
            }
        } else if (isLastTrack()) {
            return 0;
        }
        return next;
    }

    /**
     * From the main thread the seek is queued as message 11 and the requested position is returned
     * without waiting. Elsewhere it seeks, schedules the position save and public broadcast after
     * 500 ms, and restarts the countdown. An exception returns -1.
     */
    public int seekTo(int position) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendPlaybackMessage(11, position, 0, null);
            return position;
        }
        int result;
        synchronized (this) {
            try {
                result = mediaPlayer.seekTo(position);
                storeWatcher.schedule();
                startDurationTracking();
            } catch (Exception e) {
                return -1;
            }
        }
        return result;
    }

    /**
     * Returns the live list, not a copy; callers that modify it change the queue.
     */
    public ArrayList<Song> getOriginalQueue() {
        return songQueue;
    }

    public ArrayList<Song> getPlayingQueue() {
        return playOrder;
    }

    public int getPlayOrderSize() {
        ArrayList<Song> songs = playOrder;
        if (songs == null) {
            return 0;
        }
        return songs.size();
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    /**
     * Every local action also refreshes the widgets; failures are reported to Crashlytics.
     */
    public void sendLocalBroadcast(String action) {
        try {
            Intent intent = new Intent(action);
            intent.setPackage("com.toh.mp3.music.player");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            updateWidgets(action);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Media browser clients get the base class binder, other binds get LocalBinder.
        if ("android.media.browse.MediaBrowserService".equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    /**
     * Starts foreground first so the service meets the platform's start requirement. Threads are
     * created before their handlers. The player is built asynchronously, and the restore posted by
     * restoreState queues behind it on the same looper. The media store is watched for changes,
     * and the shake sensor starts one second later.
     */
    @Override
    public void onCreate() {
        DebugLog2.log(TAG + " onCreate: " + hashCode());
        super.onCreate();
        isServiceStarted = true;
        initNotification();
        notificationInitialized = true;
        startForegroundNotification();
        bluetoothReceiverRegistered = false;
        playbackThread = new HandlerThread("PlaybackHandler");
        playbackThread.start();
        serviceThread = new HandlerThread("MusicService");
        serviceThread.start();
        playbackHandler = new PlaybackHandler(this, playbackThread.getLooper());
        serviceHandler = new WeakHandler<>(this, serviceThread.getLooper());
        bluetoothHandler = new Handler(Looper.myLooper());
        wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(1, getClass().getName());
        // Not reference counted, so acquireWakeLock and releaseWakeLock work as set and clear
        // regardless of how many acquires happened.
        wakeLock.setReferenceCounted(false);
        initPlayerAsync();
        serviceHandler.post(this::getDefaultCoverBitmap);
        queueSaveThread = new HandlerThread("QueueSaveHandler", 10);
        queueSaveThread.start();
        queueSaveHandler = new QueueSaveHandler(this, queueSaveThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        mediaStoreObserver = new MediaStoreObserver(playbackHandler);
        storeWatcher = new PlaybackNotifier(playbackHandler);
        // Both internal and external audio stores are observed so that deletions anywhere reach
        // removeMissingSongs.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, true, mediaStoreObserver);
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver);
        IntervalPreferences.getInstance(this).registerPreferenceListener(this);
        restoreState();
        registerReceivers();
        com.obralix.music.services.music.MusicPlayer.onServiceCreated(this);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMotionSensor(PreferenceHelper.isShakeToChangeEnabled(MusicService.this));
            }
        }, 1000L);
    }

    @Override
    public void onDestroy() {
        DebugLog2.log(TAG + " onDestroy: " + hashCode());
        // Flags and handlers are cleared first so queued work stops before teardown. stopPlayback
        // runs before releaseResources because it needs the player and notification helper.
        com.obralix.music.services.music.MusicPlayer.onServiceDestroyed(this);
        subscriptions.clear();
        sleepTimerEnd = -1L;
        sleepDeadline = -1L;
        isServiceStarted = false;
        destroyed = true;
        bluetoothHandler.removeCallbacksAndMessages(null);
        adsHandler.removeCallbacksAndMessages(null);
        serviceHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        MediaSessionCompat session = mediaSession;
        if (session != null) {
            session.setActive(false);
        }
        // Lets a restore still running or a later instance skip loading a default queue during
        // shutdown.
        serviceDestroying = true;
        stopPlayback();
        releaseResources();
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
        IntervalPreferences.getInstance(this).unregisterPreferenceListener(this);
        wakeLock.release();
        Handler handler = positionHandler;
        if (handler != null) {
            handler.removeCallbacks(durationRunnable);
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshAdsReceiver);
            if (noisyReceiverRegistered) {
                unregisterReceiver(becomingNoisyReceiver);
                noisyReceiverRegistered = false;
            }
            if (headsetRegistered) {
                unregisterReceiver(headsetReceiver);
                headsetRegistered = false;
            }
            unregisterReceiver(widgetUpdateReceiver);
            unregisterReceiver(gaplessReceiver);
            unregisterBluetoothReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (bluetoothProfile != null && bluetoothProfile != proxy) {
            // A different earlier proxy is closed with the profile id matching its type before the
            // new one is kept.
            getBluetoothAdapter().closeProfileProxy(bluetoothProfile instanceof BluetoothHeadset ? 1 : 2, bluetoothProfile);
        }
        bluetoothProfile = proxy;
        bluetoothCheckRunnable = this::checkBluetoothConnection;
        // Starts the connection polling, which moves to the output check and then to
        // onBluetoothConnected.
        checkBluetoothConnection();
    }

    @Override
    public void onServiceDisconnected(int profile) {
        // Pending checks are cancelled and the proxy is closed with profile id 2.
        bluetoothHandler.removeCallbacksAndMessages(null);
        if (bluetoothProfile != null) {
            getBluetoothAdapter().closeProfileProxy(2, bluetoothProfile);
            bluetoothProfile = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        switch (key) {
            // Artwork keys republish metadata, the classic-notification key swaps the notification
            // type, and the gapless key prepares or clears the next source as gaplessReceiver
            // does.
            case "blurred_album_art":
            case "album_art_on_lockscreen":
                updateMetadata();
                break;
            case "classic_notification":
                initNotification();
                updateNotificationFavorite();
                break;
            case "gapless_playback":
                if (preferences.getBoolean(key, false)) {
                    schedulePrepareNext();
                    break;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.setNextDataSource(null);
                }
                break;
            case "colored_notification":
                updateNotificationFavorite();
                break;
            default:
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground starts unless the intent opts out with the extra set to false; a null intent,
        // as after a restart, also starts it.
        if (intent == null || intent.getBooleanExtra("KEY_CALL_START_FORGROUNDSERVICE", true)) {
            startForegroundNotification();
        }
        // Every start schedules an ad cache and refresh 10 s later.
        refreshCacheAds(10L);
        if (intent != null && intent.getAction() != null && !intent.getAction().isEmpty()) {
            if (intent.getAction() != null) {
                // The widget song id is read before the action runs so the queue-widget click
                // branch of processAction can use it.
                if (intent.hasExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID")) {
                    widgetSongId = intent.getLongExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", -1L);
                }
                restoreQueueAndProcess(intent.getAction());
            }
            return 2;
        }
        // A start without an action leaves foreground state.
        MusicNotificationManager helper = notificationHelper;
        if (helper != null) {
            helper.clearForeground();
        }
        return 2;
    }

    /**
     * With shuffle on, the current song's index in songQueue, or -1 if absent; with shuffle off
     * the two lists match, so queuePosition is returned.
     */
    public int getOriginalPosition() {
        if (shuffleMode == 1) {
            Song song = getSongAt(queuePosition);
            return getOriginalQueue().indexOf(song);
        }
        return queuePosition;
    }

    /**
     * Repeat all, or a forced move with shuffle on, wraps from the first track to the last. Repeat
     * one stays unless forced, then wraps the same way. Otherwise it clamps at 0, toasting when
     * forced. Example: index 0 with repeat off and forced gives 0 and a toast.
     */
    public int getPreviousPosition(boolean force) {
        int previous = getQueuePosition() - 1;
        int mode = repeatMode;
        if (shuffleMode == 1 && force) {
            mode = 1;
        }
        if (mode == 1) {
            if (previous >= 0) {
                return previous;
            }
            return getPlayingQueue().size() - 1;
        }
        if (mode == 2) {
            if (!force) {
                return getQueuePosition();
            }
            if (previous >= 0) {
                return previous;
            }
            return getPlayingQueue().size() - 1;
        }
        if (previous < 0) {
            if (force) {
                sendToastDuringPlayback(R.string.str_msg_first_song, "fst_song");
            }
            previous = 0;
        }
        return previous;
    }

    void onBluetoothPermissionChanged(boolean granted) {
        // A grant registers the bluetooth receiver that was skipped for lack of permission; a
        // denial changes nothing.
        if (granted) {
            registerBluetoothReceiver();
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Loads the library as the queue without playing it.
     */
    void loadDefaultQueue() {
        loadAllSongsIntoQueue(false);
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    void loadAllSongsIntoQueue(boolean play) {
        // The query runs on the io scheduler, then the queue is opened on the service thread.
        Single.fromCallable(this::loadSongsForQueue).subscribeOn(Schedulers.io()).subscribe(songs -> onAllSongsLoaded(play, songs), DebugLog::loge);
    }

    public Song getSongAt(int position) {
        // Out of range, or an index that became invalid through a concurrent edit, gives
        // EMPTY_SONG rather than an exception.
        if (position >= 0 && position < getPlayingQueue().size()) {
            try {
                return getPlayingQueue().get(position);
            } catch (IndexOutOfBoundsException e) {
                return Song.EMPTY_SONG;
            }
        }
        return Song.EMPTY_SONG;
    }

    /**
     * With shuffle off, songQueue is edited, playOrder rebuilt from it and the queue saved. With
     * shuffle on, only playOrder changes and nothing is saved. queuePosition follows the current
     * song: [A,B,C] playing B, moving 0 to 2 gives [B,C,A] at index 0.
     */
    public void moveSong(int from, int to) {
        try {
            if (shuffleMode == 0) {
                ArrayList<Song> queue = songQueue;
                if (queue == null || from >= queue.size() || to >= songQueue.size()) {
                    return;
                }
                if (from == to) {
                    return;
                }
                Song current = getCurrentSong();
                Song moved = songQueue.remove(from);
                songQueue.add(to, moved);
                if (shuffleMode == 0) {
                    playOrder = new ArrayList<>(songQueue);
                }
                queuePosition = playOrder.indexOf(current);
                saveQueueAsync();
                notifyPositionChanged();
            } else {
                ArrayList<Song> order = playOrder;
                if (order == null || from >= order.size() || to >= playOrder.size()) {
                    return;
                }
                if (from == to) {
                    return;
                }
                Song current = getCurrentSong();
                Song moved = playOrder.remove(from);
                playOrder.add(to, moved);
                queuePosition = playOrder.indexOf(current);
                notifyPositionChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous: message 5 opens the track at the position without playing and broadcasts a
     * play-state change; a newer request replaces a pending one.
     */
    public void setQueuePosition(int position) {
        playbackHandler.removeMessages(5);
        playbackHandler.obtainMessage(5, position, 0).sendToTarget();
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Values outside 0 to 3 are ignored. Unlike updateRepeatMode, it also prepares the gapless
     * next track again, since the next index depends on the mode.
     */
    public void setRepeatMode(int mode) {
        if (mode == 0 || mode == 1 || mode == 2 || mode == 3) {
            repeatMode = mode;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("REPEAT_MODE", mode).apply();
            schedulePrepareNext();
            notifyChange("com.toh.mp3.music.player.repeatmodechanged");
        }
    }

    public int getPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getPosition();
        }
        return 0;
    }

    /**
     * Same as setRepeatMode except that the gapless next track is not prepared again.
     */
    public void updateRepeatMode(int mode) {
        if (mode == 0 || mode == 1 || mode == 2 || mode == 3) {
            repeatMode = mode;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("REPEAT_MODE", mode).apply();
            notifyChange("com.toh.mp3.music.player.repeatmodechanged");
        }
    }

    public boolean isSleepTimerFired() {
        return sleepTimerFired;
    }

    /**
     * Copies the list into both queues and marks the queue as user-built. With shuffle on, it
     * shuffles around the chosen song and starts at 0; a negative position becomes 0. A position
     * at or past the end, or an empty list, changes nothing.
     */
    public void openQueue(List<Song> songs, int position, boolean play) {
        if (songs != null && !songs.isEmpty() && position < songs.size()) {
            isInitialQueue = false;
            songQueue = new ArrayList<>(songs);
            playOrder = new ArrayList<>(songQueue);
            if (shuffleMode == 1) {
                ShuffleHelper.makeShuffleList(playOrder, position);
                position = 0;
            } else if (position < 0) {
                position = 0;
            }
            if (play) {
                playSongAt(position);
            } else {
                setQueuePosition(position);
            }
            notifyAndBroadcast("com.toh.mp3.music.player.queuechanged");
        }
    }

    public void setShuffleMode(int mode) {
        try {
            // The preference is written first, even for modes other than 0 and 1, which then
            // change nothing in memory.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SHUFFLE_MODE", mode).apply();
            int position = 0;
            if (mode == 0) {
                shuffleMode = mode;
                int cursorId = getCurrentSong().cursorId;
                playOrder = new ArrayList<>(songQueue);
                List<Song> songs = new ArrayList<>(songQueue);
                // The current song is found by cursorId in songQueue; with duplicates the last
                // match wins.
                for (Song song : songs) {
                    if (song.cursorId == cursorId) {
                        position = songs.indexOf(song);
                    }
                }
                if (shuffleMode == 0) {
                    queuePosition = position;
                }
            } else if (mode == 1) {
                shuffleMode = mode;
                // Shuffles playOrder in place around the current index and sets position 0.
                ShuffleHelper.makeShuffleList(getPlayingQueue(), getQueuePosition());
                queuePosition = 0;
            }
            notifyChange("com.toh.mp3.music.player.shufflemodechanged");
            notifyAndBroadcast("com.toh.mp3.music.player.queuechanged");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public long getSleepTimerEnd() {
        // 0 when no timer is set.
        long end = sleepTimerEnd;
        if (end < 0L) {
            return 0L;
        }
        return end;
    }

    /**
     * Turning shuffle on also sets repeat all in memory, without writing REPEAT_MODE or reordering
     * the lists.
     */
    public void applyShuffleMode(int mode) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SHUFFLE_MODE", mode).apply();
        shuffleMode = mode;
        if (mode == 1) {
            repeatMode = 1;
        }
        notifyChange("com.toh.mp3.music.player.shufflemodechanged");
    }

    public long getSleepTimerRemaining() {
        // Example: end 10:00:05 and now 10:00:00 gives 5000 ms; a past end gives 0.
        long remaining = sleepTimerEnd - System.currentTimeMillis();
        if (remaining < 0L) {
            return 0L;
        }
        return remaining;
    }

    /**
     * Saves audiobook progress and clears the resume-on-focus flags first, so a user pause is not
     * undone by a later focus gain. The countdown is cancelled and a pending queue save is
     * flushed.
     */
    public void pause() {
        saveAudioBookProgress();
        shouldPlayOnFocusGain = false;
        shouldPlayOnDuckChange = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyAndBroadcast("com.toh.mp3.music.player.playstatechanged");
        }
        Handler handler = positionHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (queueNeedsSave) {
            saveQueueAsync();
        }
    }

    public void setPlaybackSpeed(float speed) {
        // Ignored without a player; a paused player keeps the new speed without republishing
        // state.
        if (mediaPlayer != null) {
            mediaPlayer.setPlaybackSpeed(speed);
            playbackSpeed = speed;
            if (mediaPlayer.isPlaying()) {
                updatePlaybackState();
            }
        }
    }

    /**
     * Off the playback thread it becomes message 10. On it, focus is requested, and a new song may
     * resume at an audiobook position, a remembered position or a skip point. The player starts,
     * or the track reopens if the player is uninitialized. History and broadcasts follow, then a
     * volume fade-up.
     */
    public void play() {
        VideoPlayerUtils.setVideoFlag(false);
        // A fired sleep timer is cleared first, so a user resume is not stopped again.
        if (sleepTimerFired) {
            sleepTimerEnd = -1L;
            sleepDeadline = -1L;
            sleepTimerFired = false;
        }
        if (songQueue.isEmpty()) {
            return;
        }
        if (Looper.myLooper() != playbackHandler.getLooper()) {
            sendPlaybackMessage(10, 0, 0, null);
            return;
        }
        synchronized (this) {
            if (requestAudioFocus()) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    Song song = getCurrentSong();
                    GreenDAOHelper helper = AppModule.getInstance().getOrInitDaoHelper(this);
                    if (currentSong != song && AudioBookCache.getInstance().isAudioBook(song.cursorId)) {
                        AudioBook book = AudioBookCache.getInstance().getAudioBook(song.cursorId);
                        int seekPosition;
                        if (book != null && book.getSeekPos() > 0L) {
                            seekPosition = (int) book.getSeekPos();
                        } else {
                            seekPosition = 0;
                        }
                        // Audiobook resume backs off 300 ms and applies only between 1 s and 2 s
                        // before the end.
                        if (seekPosition > 1000 && seekPosition < song.getDuration() - 2000L) {
                            MusicPlayer player = mediaPlayer;
                            seekPosition -= 300;
                            player.seekTo(seekPosition);
                        }
                    } else if (currentSong != song && PreferenceHelper.isRememberPlaybackPosition(this)) {
                        int playedPosition = (int) helper.getPlayedPosition(song.cursorId);
                        // Example: remembered 95000 ms on a 240000 ms track seeks to 83000,
                        // backing off 12 s; within 8 s of the end it starts from 0.
                        if (playedPosition > 1000 && playedPosition < song.getDuration() - 8000L) {
                            MusicPlayer player = mediaPlayer;
                            playedPosition -= 12000;
                            player.seekTo(playedPosition);
                        }
                    } else if (currentSong != song && song != null) {
                        try {
                            if (lastSkippedSongId != -1L && song.getId().longValue() == lastSkippedSongId) {
                                long skippedPosition = lastSkippedPosition;
                                if (skippedPosition > 10000L && skippedPosition < song.getDuration() - 10000L) {
                                    mediaPlayer.seekTo((int) lastSkippedPosition);
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.loge(e);
                        }
                    }
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isInitialized()) {
                            // An uninitialized player reopens the track through message 3, which
                            // plays it after opening.
                            playSongAt(getQueuePosition());
                        } else {
                            mediaPlayer.start();
                            if (!noisyReceiverRegistered) {
                                registerReceiver(becomingNoisyReceiver, becomingNoisyFilter);
                                noisyReceiverRegistered = true;
                            }
                            // The metachanged deferred by restoreQueue goes out now that playback
                            // really started.
                            if (metaChangePending) {
                                notifyStateChangeWithSave("com.toh.mp3.music.player.metachanged");
                                sendLocalBroadcast("com.toh.mp3.music.player.metachanged");
                                metaChangePending = false;
                            }
                            if (currentSong != song) {
                                updateRecentHistory(song);
                                currentSong = song;
                                notifyAndBroadcast("com.toh.mp3.music.player.metachanged");
                            }
                            // The player may not report playing yet, so the state broadcast is
                            // delayed 150 ms; otherwise it goes out at once.
                            if (!mediaPlayer.isPlaying()) {
                                serviceHandler.postDelayed(this::onPlayStateCheck, 150L);
                            } else {
                                serviceHandler.post(this::onPlayStarted);
                            }
                            // Any duck fade is cancelled and message 8 ramps the volume back up.
                            playbackHandler.removeMessages(7);
                            playbackHandler.sendEmptyMessage(8);
                        }
                        AppModule.getInstance().getDaoHelper().saveSongHistory(getCurrentSong().cursorId);
                    }
                }
            } else {
                sendToastDuringPlayback(R.string.str_audio_focus_denied, "focus_denied");
            }
            // Runs even when focus was denied; the countdown gives up after about 2 s of not
            // playing.
            startDurationTracking();
        }
    }

    /**
     * Zero or negative cancels the timer and its pending tick. Otherwise the end is now plus
     * duration, and the first tick runs at once and schedules the later ones.
     */
    public void setSleepTimer(long duration) {
        Log.d(TAG, "Sam: setTimeCountDown " + duration);
        sleepTimerFired = false;
        if (duration <= 0L) {
            sleepTimerEnd = -1L;
            sleepDeadline = -1L;
            notifyAndBroadcast("com.toh.mp3.music.player.metachanged");
            serviceHandler.removeMessages(100);
            return;
        }
        sleepDeadline = sleepTimerEnd = System.currentTimeMillis() + duration;
        notifyAndBroadcast("com.toh.mp3.music.player.metachanged");
        serviceHandler.sendEmptyMessage(100);
    }

    // Polls playback until five seconds remain, then lets the player get the next track ready
    public class CurrentDurationRunnable implements Runnable {
        /**
         * Counts consecutive paused checks; reset by startDurationTracking.
         */
        private int pausedCount = 0;

        public void reset() {
            pausedCount = 0;
        }

        @Override
        public void run() {
            boolean playing = isPlaying();
            if (playing) {
                getCurrentSong();
            }
            if (!playing) {
                // While paused it checks every 500 ms and gives up on the fourth paused check,
                // about 2 s.
                if (++pausedCount >= 4) {
                    Log.d("MusicPlayer", "currentDurationRunnable quit because player is pause");
                    return;
                }
                if (positionHandler != null) {
                    positionHandler.postDelayed(this, 500L);
                }
                return;
            }
            // Example: a 240000 ms track at 60000 ms sleeps 175000 ms; at 5000 ms or less
            // remaining it starts the player's fade-out and stops polling.
            int remaining = getDuration() - getPosition();
            if (remaining <= 5000) {
                if (mediaPlayer != null) {
                    mediaPlayer.startFadeOut();
                }
                if (positionHandler != null) {
                    positionHandler.removeCallbacksAndMessages(null);
                }
            } else if (positionHandler != null) {
                positionHandler.postDelayed(this, remaining - 5000);
            }
        }
    }

    /**
     * Holds the service weakly. Messages are ignored once the service is gone, has no player, or
     * release() was called. The handling flag lets releaseResources wait for the message in
     * flight, and currentVolume carries the fade level between messages 7 and 8.
     */
    private static final class PlaybackHandler extends Handler {
        private float currentVolume = 1.0F;
        private volatile boolean handling = false;
        private boolean released = false;
        private final Object lock = new Object();
        private final WeakReference<MusicService> serviceRef;

        public PlaybackHandler(MusicService service, Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        public void release() {
            synchronized (lock) {
                released = true;
            }
        }

        public boolean isHandling() {
            return handling;
        }

        @Override
        public void handleMessage(Message message) {
            MusicService service = serviceRef.get();
            if (service != null && service.mediaPlayer != null) {
                // The released check and the handling flag are set under one lock, so release()
                // cannot slip in between them.
                synchronized (lock) {
                    if (released) {
                        return;
                    }
                    handling = true;
                }
                switch (message.what) {
                    case 0:
                        service.releaseWakeLock();
                        break;
                    case 1: {
                        // Message 1, end of a track without handover: playback stops at the last
                        // track with repeat off, or with mode 3; otherwise it advances non-forced
                        // and skips unplayable files only when more than one song remains. Message
                        // 0 then releases the wake lock.
                        service.currentSong = null;
                        if (service.getRepeatMode() == 0 && service.isLastTrack() || service.getRepeatMode() == 3) {
                            service.notifyAndBroadcast("com.toh.mp3.music.player.playstatechanged");
                            if (service.queueNeedsSave) {
                                service.saveQueueAsync();
                            }
                        } else {
                            service.playNext(false, service.getPlayOrderSize() > 1);
                        }
                        sendEmptyMessage(0);
                        break;
                    }
                    case 2:
                        // Message 2, gapless handover: at the end of the queue the player is
                        // paused and rewound. Otherwise the prepared index becomes current, an
                        // audiobook position is restored, the next track is prepared, and the
                        // change is announced.
                        if (service.getRepeatMode() == 0 && service.isLastTrack() || service.getRepeatMode() == 3) {
                            service.pause();
                            service.seekTo(0);
                        } else {
                            service.queuePosition = service.nextPosition;
                            Song song = service.getCurrentSong();
                            service.currentSong = song;
                            AudioBook book = AudioBookCache.getInstance().getAudioBook(song.cursorId);
                            int seekPosition;
                            if (book != null && book.getSeekPos() > 0L) {
                                seekPosition = (int) book.getSeekPos();
                            } else {
                                seekPosition = 0;
                            }
                            if (seekPosition > 1000 && seekPosition < song.getDuration() - 2000L) {
                                seekPosition -= 300;
                                service.seekTo(seekPosition);
                            }
                            service.prepareNext();
                            service.notifyAndBroadcast("com.toh.mp3.music.player.metachanged");
                            service.notifyAndBroadcast("com.toh.mp3.music.player.playstatechanged");
                            service.startDurationTracking();
                        }
                        service.updateRecentHistory(service.getCurrentSong());
                        PreferenceHelper.setResumeSongId(service, -1L);
                        break;
                    case 3:
                        // Message 3: open and play the index in arg1; arg2 == 1 means skip
                        // unplayable files.
                        service.openTrack(message.arg1, message.arg2 == 1);
                        break;
                    case 4:
                        service.prepareNext();
                        break;
                    case 5:
                        // Message 5: opens without playing, as used by setQueuePosition.
                        service.openTrackAt(message.arg1);
                        service.notifyAndBroadcast("com.toh.mp3.music.player.playstatechanged");
                        break;
                    case 6: {
                        // Message 6, focus change. -3, a duck, fades the volume down when the
                        // focus mode is 3, or pauses and remembers when it is 4. -2, a transient
                        // loss, pauses and remembers when the mode is at least 1. -1, a loss,
                        // pauses when it is at least 2. 1, a gain, restores volume or resumes.
                        int focusMode = PreferenceHelper.getAudioFocusMode(service);
                        switch (message.arg1) {
                            case -3:
                                if (focusMode == 3) {
                                    removeMessages(8);
                                    sendEmptyMessage(7);
                                    break;
                                }
                                if (focusMode == 4) {
                                    boolean wasPlaying = service.isPlaying();
                                    service.pause();
                                    // Set after pause(), which clears both flags, so the value
                                    // from before the pause stands.
                                    service.shouldPlayOnDuckChange = wasPlaying;
                                }
                                break;
                            case -2:
                                if (focusMode >= 1) {
                                    boolean wasPlaying = service.isPlaying();
                                    service.pause();
                                    service.shouldPlayOnFocusGain = wasPlaying;
                                }
                                break;
                            case -1:
                                if (focusMode >= 2) {
                                    service.pause();
                                }
                                break;
                            case 1:
                                if (service.isPlaying()) {
                                    removeMessages(7);
                                    sendEmptyMessage(8);
                                } else if (service.shouldPlayOnFocusGain) {
                                    // Resuming after a transient loss also requires the
                                    // resume-after-call preference; after a duck it resumes
                                    // unconditionally. Both flags are then cleared.
                                    if (PreferenceHelper.isResumeAfterCall(service)) {
                                        service.play();
                                    }
                                } else if (service.shouldPlayOnDuckChange) {
                                    service.play();
                                }
                                service.shouldPlayOnFocusGain = false;
                                service.shouldPlayOnDuckChange = false;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 7: {
                        // Fade the volume down while ducked
                        if (IntervalPreferences.getInstance(service).isAudioDucking()) {
                            // From 1.0, 0.05 every 10 ms reaches the 0.2 floor in about 16 steps,
                            // around 160 ms.
                            currentVolume -= 0.05F;
                            if (currentVolume > 0.2F) {
                                sendEmptyMessageDelayed(7, 10L);
                            } else {
                                currentVolume = 0.2F;
                            }
                        } else {
                            currentVolume = 1.0F;
                        }
                        service.mediaPlayer.setVolume(currentVolume);
                        break;
                    }
                    case 8: {
                        // Fade the volume back up
                        if (IntervalPreferences.getInstance(service).isAudioDucking()) {
                            // From 0.2, 0.03 every 10 ms reaches 1.0 in about 27 steps, around 270
                            // ms; with ducking disabled the volume jumps straight to 1.0.
                            currentVolume += 0.03F;
                            if (currentVolume < 1.0F) {
                                sendEmptyMessageDelayed(8, 10L);
                            } else {
                                currentVolume = 1.0F;
                            }
                        } else {
                            currentVolume = 1.0F;
                        }
                        service.mediaPlayer.setVolume(currentVolume);
                        break;
                    }
                    case 9:
                        // Message 9 runs the same restore as start-up; messages 10 and 11 run play
                        // and seek on this thread.
                        service.restoreQueueAndProcess(null);
                        break;
                    case 10:
                        service.play();
                        break;
                    case 11:
                        service.seekTo(message.arg1);
                        break;
                    default:
                        break;
                }
                // Cleared after the switch, so releaseResources's wait ends once the current
                // message is done.
                handling = false;
            }
        }
    }

    /**
     * Runs on a separate thread so queue writes are queued behind each other without blocking
     * playback.
     */
    private static final class QueueSaveHandler extends Handler {
        private final WeakReference<MusicService> serviceRef;

        QueueSaveHandler(MusicService service, Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            MusicService service = serviceRef.get();
            // message.obj holds the playOrder and songQueue snapshots taken in saveQueueAsync.
            if (message.what == 0) {
                Object[] queues = (Object[]) message.obj;
                service.saveQueueSnapshot((ArrayList<Song>) queues[0], (ArrayList<Song>) queues[1]);
            }
        }
    }

    /**
     * Debounces media-store changes on the playback handler: a burst of changes within 500 ms
     * produces one mediastorechanged.
     */
    private class MediaStoreObserver extends ContentObserver implements Runnable {
        private final Handler handler;

        MediaStoreObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500L);
        }

        @Override
        public void run() {
            notifyChange("com.toh.mp3.music.player.mediastorechanged");
        }
    }

    /**
     * Debounces post-seek work: the last of several seeks within 500 ms saves the offset and sends
     * one public play-state broadcast.
     */
    private class PlaybackNotifier implements Runnable {
        private final Handler handler;

        PlaybackNotifier(Handler handler) {
            this.handler = handler;
        }

        void schedule() {
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500L);
        }

        @Override
        public void run() {
            savePositionInTrack();
            sendPublicBroadcast("com.toh.mp3.music.player.playstatechanged");
        }
    }
}
