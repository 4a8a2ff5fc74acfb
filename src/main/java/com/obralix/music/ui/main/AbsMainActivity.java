/*
 * Base activity for the main music screen. It hosts a tab pager of library pages, a mini player
 * bar and a container for detail screens, and it routes incoming intents to those places:
 * shortcuts open detail screens, and open-player extras start the audio or video player. At
 * startup it runs a fixed sequence. It gathers ad consent while holding back the first frame, then
 * initializes ads, may show an opening ad behind a splash fragment, and only then loads the song
 * library and shows pending dialogs and permission prompts. The fields consentStatus, opaStatus,
 * splashFragment and intentHandled carry that sequence across lifecycle callbacks, ad callbacks
 * and permission results. Subclasses supply the views through the abstract getters and must have
 * them ready once bindViews returns, because initAfterCreate builds the pager from them in
 * onCreate.
 */
package com.obralix.music.ui.main;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.activity.result.ActivityResult;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.snackbar.Snackbar;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdResult;
import com.obralix.ads.AdsConfig;
import com.obralix.ads.AdsModule;
import com.obralix.ads.ConsentCallback;
import com.obralix.ads.ConsentStatus;
import com.obralix.ads.wrapper.OpaCallback;
import com.obralix.ads.wrapper.OpaCallbackHelper;
import com.obralix.inapp.update.InAppUpdateUtils;
import com.obralix.lib.RateDialogActivity;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.OPAStatus;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.data.notification.suggest.NotifyHelper;
import com.obralix.music.data.notification.suggest.NotifyPreferences;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.OpenAppFromEv;
import com.obralix.music.firebase.events.ShowRateDialogEv;
import com.obralix.music.helper.LibraryListBuilder;
import com.obralix.music.notification.RecommendNotificationHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.services.video.FloatingVideoService;
import com.obralix.music.services.video.VideoServiceHelper2;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.album.details.AlbumDetailsFragment_New;
import com.obralix.music.ui.album.list.AlbumFragment;
import com.obralix.music.ui.artist.details.ArtistDetailsFragment_New;
import com.obralix.music.ui.artist.list.ArtistFragment;
import com.obralix.music.ui.base.AbsBaseActivity;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;
import com.obralix.music.ui.floating.FloatingPermissionManager;
import com.obralix.music.ui.folder.details.FolderDetailsFragment2;
import com.obralix.music.ui.folder.list.FolderFragment2;
import com.obralix.music.ui.genre.details.GenreDetailsFragment_New;
import com.obralix.music.ui.lockscreen.LockScreenController;
import com.obralix.music.ui.main.v2.MainActivity2;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment_New;
import com.obralix.music.ui.settings.audio.duplicate_song.DuplicateSongFragment;
import com.obralix.music.ui.settings.audio.scan.ScanFragment;
import com.obralix.music.ui.theme.ThemeManagementActivity;
import com.obralix.music.ui.video.player.VideoPlayingActivity;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.AppLinks;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.ColorScheme;
import com.obralix.music.utils.PermissionHelper;
import com.obralix.music.utils.ServiceUtils;
import com.obralix.music.utils.file.FileUtils;
import com.util.lib.billing.BillingManager;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import ads.AdsHelper;
import analytics.AdsRemoteConfig;
import analytics.AdsSettings;
import analytics.FirebaseEvents;
import app.config.DebugFlags;
import com.google.android.ump.FormError;
import app.di.AppModule;
import app.events.EventEnvelope;
import exit.ExitState;
import logging.AdsLog;
import app.playlist3.PlaylistDefaults;
import prompts.ScreenLogger;
import prompts.ScreenTracker;
import rom.AutoStartHelper;
import tabs.LocaleHelper;
import tabs.TabItem;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsMainActivity extends PlaybackActivity implements MainView, OpaCallback {
    /**
     * Intent extra key for the audio player. When an intent carries it, handleOpenIntent starts
     * ActivityPlayerNew. When that check runs from loadData or onAdOPACompleted, the extra's
     * string value is used as an open id, so the same id is not acted on twice.
     */
    public static String openPlayingPlayerKey = "EXTRA_OPEN_PLAYING_PLAYER";
    /**
     * Video counterpart of openPlayingPlayerKey. handleOpenIntent sends an intent carrying it to
     * VideoPlayingActivity, after stopping the floating video service.
     */
    public static String openVideoPlayerKey = "EXTRA_OPEN_VIDEO_PLAYER";
    public static String withCurrentVideoKey = "EXTRA_WITH_CURRENT_VIDEO";

    /**
     * Static and shared by every instance. onCreate sets it to false and cleanupOnDestroy sets it
     * back to true.
     */
    public static boolean isAlive = true;
    /**
     * true if we come to this activity by changing theme or language, the OPA is not requested then
     */
    public static boolean openedFromSettingChange = false;
    /**
     * False on screens narrower than 330dp or shorter than 460dp
     */
    public static boolean isLargeScreen = true;
    /**
     * Main-thread handler for every posted or delayed action here: dialogs, snackbars, ad
     * preloading and default-page selection. cleanupOnDestroy removes all of its callbacks, so
     * none of them run against a destroyed activity.
     */
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    /**
     * Set false in onResumeSetup and true in onStopCleanup, so it follows the stopped state rather
     * than onPause.
     */
    public boolean isPaused = false;
    /**
     * Raised by the HIDDEN_FOLDER_LIST_CHANGED event and cleared again in every onResumeSetup.
     */
    public boolean hiddenFolderListChanged = false;
    /**
     * When true, the next time the pager starts settling onto a page, a single SONG_LIST_CHANGED
     * event is posted and the flag is cleared.
     */
    public boolean songListChangePending = false;
    /**
     * Set when the user picks the second button of the notification-permission dialog. A later
     * permission result with request code 104 then reruns requestStartupPermissions.
     */
    public boolean pendingPermissionRetry = false;
    /**
     * Created lazily by finishWhenReady and set back to null by finishWhenReadyRunnable just
     * before finish.
     */
    protected Handler pollHandler;
    /**
     * Waits, together with pendingSong, for the ALBUM_LIST_READY event. onEvent then opens the
     * album of that song and clears both fields.
     */
    protected AlbumFragment pendingAlbumFragment;
    protected ArtistFragment pendingArtistFragment;
    /**
     * Shared by the album and artist pending requests. Whichever list-ready event consumes it
     * clears it.
     */
    protected Song pendingSong;
    /**
     * Holds the album lookup currently in flight. openAlbumOfSong disposes it before starting
     * another, so only the newest request can open a detail screen.
     */
    protected Disposable albumDisposable;
    protected Disposable artistDisposable;
    protected Snackbar permissionSnackbar;
    protected Context appContext;
    protected MaterialDialog rateDialog;
    protected RecommendNotificationHelper notificationHelper;
    /**
     * Snapshot of the launch intent's extras, taken in initAfterCreate. It is not updated by later
     * intents.
     */
    protected Bundle intentExtras = null;
    /**
     * Non-null while the splash fragment is attached. isSplashShowing, isSplashRemoved and
     * onAdOPACompleted read it, and hideSplashFragment clears it.
     */
    protected SplashFragment splashFragment;
    protected MiniPlayerView miniPlayerView;
    /**
     * Holds the dialog opened by showFeatureDialog. isFeatureDialogShowing checks it to avoid
     * stacking dialogs over a permission result.
     */
    protected Dialog exitPromptDialog;
    /**
     * Holds the dialog opened by showMenuDialog. isDetailDialogShowing reads it when a storage
     * permission result arrives.
     */
    protected Dialog menuDialog;
    /**
     * Several methods here return early or skip a call while this is null. loadData needs it, and
     * isSplashShowing and isQueueShown treat null as "no splash from the presenter".
     */
    protected MainBasePresenter<? extends MainView> playerPresenter;
    protected MainPagerAdapter pagerAdapter;
    /**
     * Kept as one Runnable instance so the same object can be posted to a handler and removed from
     * it by identity.
     */
    protected final Runnable selectCurrentPageRunnable = this::selectCurrentPage;
    /**
     * Includes the instance hash, so log lines from an old instance and its recreated successor
     * (after a theme or language change) can be told apart.
     */
    private final String logPrefix = "\n[AbsMainActivity instance " + hashCode() + "]\n";
    protected MaterialDialog consentDialog;
    /**
     * Consent state. waitConsentStatus sets REQUESTING. The consent callbacks then move it to
     * UPDATED, SHOWING, GATHERED or TIMEOUT. While REQUESTING or SHOWING, the storage-permission
     * snackbar, feature permission requests and a second consent form are all held back.
     */
    private ConsentStatus consentStatus = ConsentStatus.NONE;
    /**
     * Set to LOADING when showOpaAdIfNeeded starts an opening-ad request, and to COMPLETED by the
     * first onAdOPACompleted that passes its guards. After that, further completions only
     * re-handle the intent and remove the splash.
     */
    private OPAStatus opaStatus = OPAStatus.NONE;
    /**
     * Set at the start of initAfterCreate. onResumeSetup skips its refresh work until then.
     * Declared volatile so a read on another thread sees the latest write.
     */
    volatile boolean isInitialized = false;

    /**
     * True from dispatchCurrentPage until onPageSelected has finished. onAdsInitialized does not
     * refresh the current page while it is set.
     */
    protected boolean isPageSwitching = false;

    /**
     * Tracks whether miniPlayerView is currently registered as a playback listener.
     * attachMiniPlayer and onNext2 keep it in step with addListener and removeListener, so the
     * view is never registered twice.
     */
    boolean isMiniPlayerAttached = false;
    /**
     * Makes playSongFromCursor act once per intent. onNewIntent resets it when a new cursor-song
     * intent arrives.
     */
    protected boolean hasOpenedSongFromCursor = false;

    /**
     * Polls every 100 ms until ExitState reports ready, which onRatingDialogDismissed sets when
     * the rate dialog closes. Then it finishes the activity. Until then it keeps reposting itself.
     */
    protected Runnable finishWhenReadyRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets the shared flag first, so a later exit waits for a new dismissal instead of
            // reusing this one.
            if (ExitState.isReady()) {
                ExitState.setReady(false);
                pollHandler.removeCallbacks(finishWhenReadyRunnable);
                // Dropping the runnable and the handler ends the polling for good, since nothing
                // can repost this runnable afterwards.
                finishWhenReadyRunnable = null;
                pollHandler = null;
                finish();
            } else {
                pollHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Set when handleOpenIntent starts a player activity, and cleared in onStop.
     */
    public boolean isPlayerLaunched = false;
    /**
     * Posted TRUE when the splash fragment is attached, and FALSE by resetLoadState and
     * onResumedAfterAd. postValue is used so these calls may come from any thread. Observers read
     * it through splashVisibilityLive.
     */
    private final MutableLiveData<Boolean> splashVisibility = new MutableLiveData<>(Boolean.FALSE);
    public LiveData<Boolean> splashVisibilityLive = splashVisibility;
    /**
     * Set by loadData when handleOpenIntent launched a player, so the library load is skipped. The
     * next onResume clears it and calls checkToLoadData again, which loads the library once the
     * user is back.
     */
    boolean intentHandled = false;
    /**
     * Set by loadData when the lifecycle has not reached CREATED. onResume then shows the pending
     * dialogs and clears the flag.
     */
    boolean pendingRefresh = false;

    /**
     * Layout passed to setContentView in onCreate, before bindViews runs.
     */
    protected abstract int getLayoutResId();

    protected abstract View getThemeRoot();

    /**
     * May return null. Every pager operation here checks for null except setupPager, which needs a
     * pager by the time initAfterCreate runs.
     */
    protected abstract ViewPager getPager();

    protected abstract SmartTabLayout getTabLayout();

    /**
     * Loading overlay. It is shown while the theme screen is open and by showLoadingScreen, and
     * hidden on stop, when the pager page is reselected, and in hideLoadingScreen.
     */
    protected abstract View getOverlayView();

    /**
     * Called right after setContentView and before setupDrawer, initAds and initAfterCreate. The
     * getters must return the bound views from then on.
     */
    protected abstract void bindViews();

    protected abstract void setupDrawer();

    /**
     * Container that showBannerAds gives to the ads module for the banner.
     */
    protected abstract ViewGroup getAdContainer();

    /**
     * attachMiniPlayer adds a newly built MiniPlayerView to this container. Returning null means
     * the mini player is never created.
     */
    protected abstract ViewGroup getPlayerContainer();

    /**
     * Dismiss listener given to the running-service dialog. It ignores the dismissal.
     */
    private static void noOpDismiss(DialogInterface d) {
    }

    /**
     * Package-level static access to the private consent state, for callers in this package that
     * hold the activity.
     */
    static ConsentStatus getConsentStatus(AbsMainActivity activity) {
        return activity.consentStatus;
    }

    /**
     * Package-level entry point that reruns the consent and storage-permission check on the given
     * activity.
     */
    static void runPendingAdChecks(AbsMainActivity activity) {
        activity.checkConsentAndPermission();
    }

    /**
     * Shows the overlay, snaps the pager to the adapter's current tab and opens the theme screen.
     * When that screen returns, onThemeFinished snaps the pager again and hides the overlay.
     * Nothing happens when the pager or adapter is missing.
     */
    public void openThemeManagement() {
        ViewPager pager = getPager();
        View overlay = getOverlayView();
        if (pager != null && pagerAdapter != null) {
            if (overlay != null) overlay.setVisibility(View.VISIBLE);

            resetPagerToCurrent();

            // The result callback captures this overlay instance, so the same view is hidden even
            // if getOverlayView later returns something else.
            registerIntentResultCallback(result -> onThemeFinished(overlay, result)).launch(
                    new Intent(appContext, ThemeManagementActivity.class));
        }
    }

    private void onThemeFinished(View overlay, ActivityResult result) {
        resetPagerToCurrent();
        if (overlay != null) overlay.setVisibility(View.GONE);
    }

    /**
     * Jumps without animation to the tab index the adapter reports as current. It does nothing
     * until setupPager has created the adapter.
     */
    public void resetPagerToCurrent() {
        ViewPager pager = getPager();
        if (pager != null && pagerAdapter != null) {
            pager.setCurrentItem(pagerAdapter.getCurrentTabIndex(), false);
        }
    }

    /**
     * A shortcut intent is recognised only by its action string. Extras are not inspected here.
     */
    private boolean isShortcutIntent() {
        Intent intent = getIntent();
        return intent != null && "com.obralix.music.shortcut.ACTION_SHORTCUT".equals(intent.getAction());
    }

    /**
     * Opens the screen a launcher shortcut points to. Albums, artists, genres and folders are
     * looked up by name or path, playlists by numeric id. Lookups run on the io scheduler and the
     * detail screen opens on the main thread. A failed lookup shows a not-found toast and calls
     * onShortcutItemNotFound.
     */
    @SuppressLint("WrongConstant")
    protected void handleShortcutIntent() {
        Intent intent = getIntent();

        if (!isShortcutIntent()) {
            return;
        }

        // Removes the open-player extra and closes any running player, so the shortcut's target
        // appears in place of the player.
        intent.removeExtra(openPlayingPlayerKey);
        ActivityUtils.finishActivity(ActivityPlayerNew.class);
        // Replacing the activity intent means later calls see no shortcut action. The shortcut is
        // not handled twice, and handleOpenIntent stops deferring to it. The local intent still
        // holds the shortcut extras read below.
        setIntent(new Intent());
        // A missing type extra defaults to 1, which is the album lookup.
        int shortcutType = intent.getIntExtra("EXTRA_SHORTCUT_TYPE", 1);
        String id = intent.getStringExtra("EXTRA_ID");
        switch (shortcutType) {
            // Posted rather than called, so the tab switch runs after the current callback
            // returns. Types outside 0 to 5 match no case and only clear the intent.
            case 0:
                //ALL_SONG
                if (mainHandler2 != null) mainHandler2.post(this::openDefaultPage);
                break;

            // findAlbumByName returns null when the album has no songs. RxJava 2 turns a null from
            // fromCallable into an error, so that case also ends in onAlbumLoadFailed.
            case 1:
                //ALBUM
                compositeDisposable.add(Single.fromCallable(() -> findAlbumByName(id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::openShortcutFragment, this::onAlbumLoadFailed));
                break;

            case 2:
                //ARTIST
                compositeDisposable.add(Single.fromCallable(() -> findArtistByName(id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::openShortcutFragment, this::onArtistLoadFailed));
                break;

            case 3:
                //PLAYLIST
                long playlistId;
                // A null or non-numeric id makes Long.parseLong throw. It is mapped to INVALID_ID
                // and handled like an unknown playlist. For example, "42" becomes 42 and "abc"
                // becomes INVALID_ID.
                try {
                    playlistId = Long.parseLong(id);
                } catch (Exception e) {
                    playlistId = PlaylistDefaults.INVALID_ID;
                }

                if (playlistId == PlaylistDefaults.INVALID_ID) {
                    // Shown directly here, because no lookup runs. onShortcutItemNotFound is not
                    // called on this path.
                    UtilsLib.showToast(this, R.string.msg_playlist_not_found, Toast.LENGTH_LONG);
                    return;
                }

                // Copied into an effectively final local so the lambda below can capture it.
                long finalPlaylistId = playlistId;
                compositeDisposable.add(Single.fromCallable(() -> findPlaylistById(finalPlaylistId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::openShortcutFragment, this::onPlaylistLoadFailed));
                break;

            case 4:
                //GENRE
                compositeDisposable.add(Single.fromCallable(() -> findGenreByName(id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::openShortcutFragment, this::onGenreLoadFailed));
                break;

            case 5:
                //FOLDER
                compositeDisposable.add(Single.fromCallable(() -> findFolderByPath(id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::openShortcutFragment, this::onFolderLoadFailed));
                break;
        }
    }

    /**
     * Builds an Album from the album's songs, using the user's album song sort. The id and names
     * come from the first song, the track count from the list size, and the artwork URI from
     * appending the album id to the album-art content path, so album id 7 gives ".../albumart/7".
     * An empty list yields null, which becomes an error in the Rx chain.
     */
    private Album findAlbumByName(String albumName) {
        List<Song> songs = AppModule.getInstance().getDaoHelper().getSongListInAlbum(albumName, PreferenceHelper.getAlbumSongSort(appContext), PreferenceHelper.isAlbumSongSortAsc(appContext));
        if (songs.isEmpty()) {
            return null;
        }
        Song temp = songs.get(0);
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), temp.albumId);
        // String.valueOf turns a null name into the text "null" instead of failing.
        return new Album(temp.albumId, String.valueOf(temp.albumName), String.valueOf(temp.artistName), songs.size(), albumArtUri);
    }

    private void onAlbumLoadFailed(Throwable e) {
        UtilsLib.showToast(this, R.string.msg_album_not_found, Toast.LENGTH_LONG);
        onShortcutItemNotFound();
    }

    /**
     * Builds an Artist from every song listed for that name. The album count is the number of
     * distinct album names, the track count the number of songs. Five songs on albums A, A, B, C
     * and C give 3 albums and 5 tracks. Returns null for an empty list.
     */
    private Artist findArtistByName(String artistName) {
        List<Song> songList = AppModule.getInstance().getDaoHelper().getSongListOfArtist(artistName, PreferenceHelper.getArtistSongSort(appContext), PreferenceHelper.isArtistSongSortAsc(appContext));
        if (songList.isEmpty()) {
            return null;
        }
        Song temp = songList.get(0);
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), temp.albumId);
        // Counts start at zero and are set after the loop from the collected set and list.
        Artist artist = new Artist(String.valueOf(temp.artistName), 0, 0, albumArtUri);
        artist.albumSet = new HashSet<>();
        for (Song albumSong : songList) {
            artist.albumSet.add(String.valueOf(albumSong.albumName));
            artist.songs.add(albumSong);
        }
        artist.setNoOfAlbums(artist.albumSet.size());
        artist.setNoOfTracks(songList.size());
        return artist;
    }

    private void onArtistLoadFailed(Throwable e) {
        UtilsLib.showToast(this, R.string.msg_artist_not_found, Toast.LENGTH_LONG);
        onShortcutItemNotFound();
    }

    /**
     * The DAO result is passed through as is. A null result turns into an error in the Rx chain,
     * which leads to the playlist-not-found toast.
     */
    private static Playlist findPlaylistById(long id) {
        return AppModule.getInstance().getDaoHelper().getPlaylist(id);
    }

    private void onPlaylistLoadFailed(Throwable e) {
        UtilsLib.showToast(this, R.string.msg_playlist_not_found, Toast.LENGTH_LONG);
        onShortcutItemNotFound();
    }

    /**
     * Always sorts by name ascending, unlike the album and artist lookups, which use stored
     * preferences. The album count comes from grouping the genre's songs into albums with
     * LibraryListBuilder.
     */
    private static Genre findGenreByName(String genreName) {
        List<Song> genreSongList = AppModule.getInstance().getDaoHelper().getSongListOfGenre(genreName, SongSort.NAME, true);
        if (genreSongList.isEmpty()) {
            return null;
        }
        Song temp = genreSongList.get(0);
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), temp.albumId);

        return new Genre(temp.genreId, String.valueOf(temp.genreName), genreSongList.size(), LibraryListBuilder.buildAlbums(genreSongList).size(), uri);
    }

    private void onGenreLoadFailed(Throwable e) {
        UtilsLib.showToast(this, R.string.msg_genre_not_found, Toast.LENGTH_LONG);
        onShortcutItemNotFound();
    }

    /**
     * Looks up the folder through the DAO's include-path query. A null result ends in
     * onFolderLoadFailed, like the other lookups.
     */
    private static Folder findFolderByPath(String path) {
        return AppModule.getInstance().getDaoHelper().getFolderByPathInclude(path);
    }

    private void onFolderLoadFailed(Throwable e) {
        UtilsLib.showToast(this, R.string.msg_folder_not_found, Toast.LENGTH_LONG);
        onShortcutItemNotFound();
    }

    /**
     * Hook that runs after each not-found toast and when openDefaultPage finds the songs tab
     * missing. It does nothing here.
     */
    protected void onShortcutItemNotFound() {

    }

    /**
     * notificationHelper is created near the end of onCreate, so this must not be called before
     * that point.
     */
    public void resetNotificationSchedule(String tag) {
        notificationHelper.resetScheduleWithPermission(this, tag, null, null);
    }

    /**
     * Handles back in this order. First an open dialog fragment is closed, then the top
     * BaseFragment may consume the press, then a back-stack entry is popped, and only with an
     * empty back stack does the exit flow run.
     */
    @Override
    public void onBackPressed() {
        // Only one tagged dialog is removed per press. The bottom menu dialog is checked before
        // the common dialog.
        Fragment dialogFragment = FragmentUtils.findFragment(getSupportFragmentManager(), "CommonBottomMenuDialog");
        if (dialogFragment == null) {
            dialogFragment = FragmentUtils.findFragment(getSupportFragmentManager(), "CommonDialogFragment");
        }
        if (dialogFragment != null) {
            FragmentUtils.remove(dialogFragment);
            return;
        }

        // BaseFragment.isTopFragmentBase gets the chance to consume the press before any back
        // stack entry is popped.
        if (BaseFragment.isTopFragmentBase(getSupportFragmentManager())) {
            return;
        }

        // After popping, the new top fragment, if it is a BaseFragment, is told its screen is
        // ready. Otherwise the pager pages are refreshed, so visibility and banners match what is
        // shown.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();

            List<Fragment> fragments = FragmentUtils.getFragments(getSupportFragmentManager());
            if (getSupportFragmentManager().getBackStackEntryCount() > 0 && fragments != null && fragments.size() > 0) {
                Fragment topFrm = fragments.get(fragments.size() - 1);
                if (topFrm instanceof BaseFragment) {
                    ((BaseFragment) topFrm).onScreenReady();
                } else {
                    refreshCurrentFragment();
                }
            } else {
                refreshCurrentFragment();
            }

            // Reapplies the full-screen window setup, since the popped screen may have changed it.
            fullscreenActivity();
            return;
        }

        handleExitPressed();
    }

    /**
     * Shows the banner and counts the exit toward the rate prompt. On the exit that triggers the
     * rate dialog, the activity finishes only once that dialog is dismissed. Otherwise a stored
     * preference decides between exiting at once and asking with the exit dialog.
     */
    protected void handleExitPressed() {
        showBannerAds();

        // With max 2, the stored count goes 0 to 1 and then 1 to 2 without a dialog. At 2 it
        // becomes 3, the dialog opens and this returns true. Counts of 3 or more are left alone,
        // so the dialog appears again only after onRateLater resets the count.
        if (incrementLaunchCount(this, 2)) {
            finishWhenReady();
            return;
        }

        // Preference read with a default of false, so without a stored value the exit dialog is
        // shown.
        if (SharedPreference.getBoolean(getContextRef(), ".EXIT_APP_PREF", Boolean.FALSE)) {
            stopMediaAndExit();
        } else {
            showExitDialog();
        }
    }

    /**
     * The handler is created on the calling thread's looper, so this must be called from the main
     * thread, as the back-press path does.
     */
    protected void finishWhenReady() {
        if (pollHandler == null) {
            pollHandler = new Handler();
        }
        pollHandler.postDelayed(finishWhenReadyRunnable, 100);
    }

    /**
     * Once the base class hides its restore loading, the launch intent's cursor song is played if
     * the service is connected. The guard in playSongFromCursor keeps that to once per intent.
     */
    @Override
    protected void hideRestoreLoading() {
        super.hideRestoreLoading();
        if (getIntent() != null) playSongFromCursor(getIntent().getExtras());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change to the mini player, which is not a fragment and gets no callback of
        // its own.
        if (miniPlayerView != null) miniPlayerView.onConfigurationChanged(newConfig);
    }

    /**
     * Only clears the presenter flag and the reference. Removing the fragment view is left to
     * removeSplashFragment or the fragment's own scheduleRemoval.
     */
    void hideSplashFragment() {
        if (playerPresenter != null) {
            playerPresenter.setSplashShowing(false);
        }
        splashFragment = null;
    }

    /**
     * Records the start time first, then runs initBeforeCreate before super.onCreate, because the
     * splash screen library requires installation before that call. Views, the drawer, billing,
     * ads and the notification helper follow in a fixed order, and initAfterCreate runs last once
     * the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FirebaseEvents.setAppStartTime(SystemClock.elapsedRealtime());

        initBeforeCreate();

        super.onCreate(savedInstanceState);

        DebugLog.loge(logPrefix + "-----\nonCreate\n-----");
        appContext = getContextRef();
        isAlive = false;

        // Reads START_FROM before logOpenAppFrom removes it. A restart caused by a language or
        // theme change sets openedFromSettingChange, so loadAdsAndMaybeShow skips the opening ad
        // once.
        if (getIntent() != null && getIntent().hasExtra("START_FROM")) {
            openedFromSettingChange = OpenAppFromEv.CHANGE_LANGUAGE.getWhere().equalsIgnoreCase(getIntent().getStringExtra("START_FROM"))
                    || OpenAppFromEv.CHANGE_THEME.getWhere().equalsIgnoreCase(getIntent().getStringExtra("START_FROM"));
        }

        // Finishes every other running activity except MainActivity2, then resets shared state in
        // AbsBaseActivity.
        ActivityUtils.finishOtherActivities(MainActivity2.class);
        AbsBaseActivity.resetCompanion();

        setContentView(getLayoutResId());
        bindViews();
        logOpenAppFrom(getIntent());
        setupDrawer();

        // Registers this instance with BillingManager under its hash code and queries purchases.
        // cleanupOnDestroy unregisters the same key.
        releaseBilling();
        initAds();
        notificationHelper = new RecommendNotificationHelper(this);
        initAfterCreate();
    }

    /**
     * True for either the explicit open-player extra or the new-audio-scanned extra. The open-id
     * check later reads whichever of the two is present.
     */
    private boolean hasAudioOpenExtra(Intent intent) {
        return intent != null &&
                (intent.hasExtra(openPlayingPlayerKey) ||
                        intent.hasExtra("action_open_new_audio_scanned"));
    }

    private boolean hasVideoOpenExtra(Intent intent) {
        return intent != null &&
                (intent.hasExtra(openVideoPlayerKey) ||
                        intent.hasExtra("action_open_new_video_scanned"));
    }

    /**
     * True when notifications are off system-wide while the user has enabled at least one of the
     * app's notification kinds (music or recommendations).
     */
    private boolean shouldShowStartupDialog() {
        return !NotificationManagerCompat.from(this).areNotificationsEnabled()
                && (PreferenceHelper.isMusicNotificationEnabled(this) || PreferenceHelper.isRecommendNotificationEnabled(this));
    }

    /**
     * When ads are removed, completes the opening-ad step at once. Otherwise it initializes ads,
     * registers this instance by hash code, resolves theme colors for native ads and marks the
     * device as a test device in debug builds. If consent already allows ad requests, ads load and
     * an opening ad may show. If not, consent gathering starts.
     */
    protected void initAds() {
        if (AdsConfig.getInstance().isAdsRemoved()) {
            onAdOPACompleted();
            return;
        }

        Application app = getApplication();
        BaseApplication.initAds(app);
        AdsModule.getInstance().register(hashCode());

        loadThemeColorsAsync();

        if (DebugFlags.DEBUG_ENABLED) {
            List<String> testDeviceIdentifiers = Collections.singletonList(UtilsLib.getDeviceId(this));
            RequestConfiguration configuration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIdentifiers).build();
            MobileAds.setRequestConfiguration(configuration);
        }

        if (AdResult.getInstance(app).canRequestAds()) {
            DebugLog.loge("initializeMobileAdsSdk immediate");
            // Marked as gathered before loading, so loadAdsAndMaybeShow does not reset the ads
            // module state.
            consentStatus = ConsentStatus.GATHERED;
            loadAdsAndMaybeShow(true);
        } else {
            initConsentForm();
        }
    }

    /**
     * Runs the resume setup, then a deferred data load if a player was launched, a consent and
     * permission check, splash removal and any dialogs deferred by loadData. The in-app update
     * check comes last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onResumeSetup();

        // A previous loadData left the library unloaded because it launched a player. Loading
        // happens now that the user is back.
        if (intentHandled) {
            intentHandled = false;
            checkToLoadData();
        }
        checkConsentAndPermission();
        checkToLoadDataIfNeeded();

        if (pendingRefresh) {
            showPendingDialogs();
            pendingRefresh = false;
        }
        InAppUpdateUtils.onResume(this);
    }

    /**
     * Clears the stop flag on every resume. Once initialized, it also refreshes shortcuts, the
     * visible page and, with storage permission, the library, hides a visible overlay and closes
     * the soft keyboard.
     */
    protected void onResumeSetup() {
        isPaused = false;
        hiddenFolderListChanged = false;

        // Until initAfterCreate has run, the pager and presenter may not exist, so the rest is
        // skipped.
        if (!isInitialized) return;

        updateShortcuts();
        refreshCurrentFragment();
        if (PermissionHelper.hasStoragePermission()) {
            playerPresenter.checkPermissionAndLoad(getContextRef());
        }

        View overlay = getOverlayView();
        if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
            hideLoading(overlay, 1);
        }

        // Keeps the main layout from resizing when a keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        UtilsLib.showOrHideKeyboard(this, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopCleanup();
        isPlayerLaunched = false;
    }

    /**
     * Marks the activity as stopped and hides the loading overlay so it is not showing on return.
     */
    protected void onStopCleanup() {
        isPaused = true;
        if (getOverlayView() != null) getOverlayView().setVisibility(View.GONE);
    }

    /**
     * Preloads banner ads unless the remote config hides them, then preloads the other ad formats.
     * It runs 3 s after ads initialize and from onRefresh when the queue is shown.
     */
    @Override
    protected void onExtraSetup() {
        if (!AdsConfig.getInstance().isAdsAvailable()) return;
        if (!AdsRemoteConfig.getInstance().isBannerHidden()) {
            AdsModule.getInstance().preloadBanner(null);
            AdsModule.getInstance().preloadMediumBanner(null);
        }
        AdsHelper.preloadAds(getApplicationContext());
    }

    /**
     * Hides the overlay, then moves the pager to the adapter's current tab only if it is not
     * already there, which avoids a redundant page change.
     */
    private void selectCurrentPage() {
        ViewPager pager = getPager();
        View overlay = getOverlayView();
        if (overlay != null) overlay.setVisibility(View.GONE);
        if (pager != null && pagerAdapter != null) {
            if (pager.getCurrentItem() != pagerAdapter.getCurrentTabIndex()) {
                pager.setCurrentItem(pagerAdapter.getCurrentTabIndex(), false);
            }
        }
    }

    /**
     * The splash reference is cleared before checkToLoadData because that method returns early
     * while isSplashShowing is true. Reversing the two calls would skip the load.
     */
    void resetLoadState() {
        hideSplashFragment();
        checkToLoadData();
        splashVisibility.postValue(Boolean.FALSE);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy while fields and services are still reachable.
        cleanupOnDestroy();
        super.onDestroy();
    }

    /**
     * Undoes what onCreate and initAfterCreate registered: presenter view, billing key, ads
     * module, event bus, app-active state, connectivity receiver and pending handler callbacks. It
     * also closes the rate dialog and records first-launch completion when permitted.
     */
    protected void cleanupOnDestroy() {
        isAlive = true;
        if (playerPresenter != null) {
            playerPresenter.detachView();
        }

        BillingManager.getInstance(this).unregister(hashCode());
        initAdsModule();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (BaseApplication.getInstance() != null && BaseApplication.getInstance().appStateHelper != null) {
            BaseApplication.getInstance().appStateHelper.setActive(false);
        }

        unregisterConnectivityReceiver();

        if (mainHandler2 != null) mainHandler2.removeCallbacksAndMessages(null);
        if (pollHandler != null) pollHandler.removeCallbacksAndMessages(null);

        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog = null;
        }

        // The first-launch flag is cleared only once storage permission is granted. Until then
        // each launch counts as first, and onConsentReady skips the opening ad.
        if (PreferenceHelper.isFirstLaunch(appContext)) {
            if (PermissionHelper.hasStoragePermission()) {
                PreferenceHelper.setFirstLaunchDone(appContext);
            }
        }
        ThemeSetupDialog.checkSetupDialogStep(this);
    }

    /**
     * Releases this instance's ad registration by hash code. A flag is passed when the device
     * brand matches the one string tested, ignoring case. The remote config can also ask for the
     * music service to be recreated.
     */
    private void initAdsModule() {
        String brand = String.valueOf(Build.BRAND);
        boolean isXiaomiDevice = brand.equalsIgnoreCase("redmi");
        AdsModule.getInstance().destroy(hashCode(), isXiaomiDevice);

        if (AdsRemoteConfig.getInstance().isRestartServiceEnabled()) {
            MusicPlayer.recreateService(getApplicationContext(), null);
        }
    }

    /**
     * Starts preloading rewarded, interstitial and native ads, plus the opening ad when the banner
     * is deferred, with no callbacks attached. It runs 2 s after the ads SDK reports it is
     * initialized.
     */
    private void clearAdCallbacks() {
        if (!AdsConfig.getInstance().isAdsAvailable()) return;
        AdsModule.getInstance().preloadRewarded(null);
        AdsModule.getInstance().preloadInterstitial(null);
        if (AdsRemoteConfig.getInstance().isBannerDeferred()) {
            AdsModule.getInstance().preloadOpenAd(getApplicationContext(), null, null);
        }
        AdsModule.getInstance().preloadNative(null, null);
    }

    protected void releaseBilling() {
        BillingManager.getInstance(this).register(hashCode());
        BillingManager.getInstance(getApplicationContext()).queryPurchases();
    }

    /**
     * If a non-async BaseFragment is on top of the back stack, only that fragment is told it is
     * ready. Otherwise each AsyncFragment page is marked visible exactly when its index equals
     * statusFlags, the index written by onPageSelected. With statusFlags 2, page 2 becomes visible
     * and all others hidden. The banner is shown unless the remote config defers it.
     */
    public void refreshCurrentFragment() {
        if (isTopFragmentBase()) {
            Fragment topFm = getTopFragment();
            if (topFm instanceof BaseFragment) {
                ((BaseFragment) topFm).onScreenReady();
            }
            return;
        }

        if (getPager() != null && pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getFragmentAt(i);
                if (fragment instanceof AsyncFragment) {
                    ((AsyncFragment) fragment).setUserVisible(i == statusFlags);
                }
            }
        }

        if (!AdsRemoteConfig.getInstance().isBannerDeferred()) {
            showBannerAds();
        }
    }

    /**
     * Marks every AsyncFragment page as not visible, without touching the selected index.
     */
    protected void hideAllPages() {
        if (getPager() != null && pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getFragmentAt(i);
                if (fragment instanceof AsyncFragment) {
                    ((AsyncFragment) fragment).setUserVisible(false);
                }
            }
        }
    }

    /**
     * Uses the last fragment in the manager's list as the top. It returns false when there are no
     * fragments or no back-stack entries, and it excludes AsyncFragment pages, which count as
     * pager pages.
     */
    public boolean isTopFragmentBase() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (UtilsLib.isEmptyList(fragmentList)) return false;
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            return false;
        }

        Fragment lastFragment = fragmentList.get(fragmentList.size() - 1);
        return lastFragment instanceof BaseFragment && !(lastFragment instanceof AsyncFragment);
    }

    /**
     * Same top-fragment rule as isTopFragmentBase, without the type filter. Returns null when
     * nothing is on the back stack.
     */
    private Fragment getTopFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (UtilsLib.isEmptyList(fragmentList)) return null;
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            return null;
        }
        return fragmentList.get(fragmentList.size() - 1);
    }

    /**
     * Returns 0 when no pager is bound, which matches the first tab.
     */
    public int getCurrentPagerIndex() {
        ViewPager pager = getPager();
        if (pager != null) {
            return pager.getCurrentItem();
        }
        return 0;
    }

    /**
     * A pending cursor song from the intent takes priority. Otherwise an empty queue on a
     * connected service is restored from storage.
     */
    @Override
    public void onSongChanged() {
        if (getIntent().hasExtra("CURCOR_SONG_KEY")) {
            playSongFromCursor(getIntent().getExtras());
            return;
        }
        if (MusicPlayer.isConnected() && MusicPlayer.getPlayingQueue().isEmpty()) {
            MusicPlayer.restoreQueue();
        }
    }

    /**
     * The mini player is attached once the service is bound; then a cursor song is played, an
     * empty queue restored or the existing queue shown again.
     */
    @Override
    public void onPrevious() {
        super.onPrevious();
        attachMiniPlayer();
        if (getIntent() != null && getIntent().hasExtra("CURCOR_SONG_KEY") && MusicPlayer.isConnected()) {
            playSongFromCursor(getIntent().getExtras());
            return;
        }
        if (MusicPlayer.isConnected()) {
            if (MusicPlayer.getPlayingQueue().isEmpty()) {
                MusicPlayer.restoreQueue();
            } else {
                MusicPlayer.notifyFavoritesChanged();   // the queue is the service's
            }
        }
    }

    /**
     * Hides the mini player but leaves it registered as a listener.
     */
    @Override
    public void onPlay2() {
        super.onPlay2();
        if (miniPlayerView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            miniPlayerView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the mini player and unregisters it. The view itself is kept, so attachMiniPlayer can
     * register it again without rebuilding it.
     */
    @Override
    public void onNext2() {
        super.onNext2();
        if (miniPlayerView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            miniPlayerView.setVisibility(View.GONE);
            removeListener(miniPlayerView);
            isMiniPlayerAttached = false;
        }
    }

    /**
     * Shows the mini player only while the playing queue has songs, and hides it otherwise.
     */
    @Override
    public void onSeekStart() {
        super.onSeekStart();
        if (miniPlayerView != null) {
            DebugLog.logd("onQueueChanged  visiable mPlayerSongView");
            if (MusicPlayer.getPlayingQueue() != null && !MusicPlayer.getPlayingQueue().isEmpty()) {
                miniPlayerView.setVisibility(View.VISIBLE);
                // Re-registers the listener that onNext2 removed when the queue emptied.
                attachMiniPlayer();
            } else {
                miniPlayerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onOpaStarted() {
        OpaCallbackHelper.onOpaStarted(this);
    }

    /**
     * The ad container is handed over only when ads are available and shouldShowBanner agrees for
     * the current top screen.
     */
    @Override
    public void showBannerAds() {
        ViewGroup adContainer = getAdContainer();
        if (AdsConfig.getInstance().isAdsAvailable() && shouldShowBanner()) {
            AdsModule.getInstance().showBanner(adContainer);
        }
    }

    /**
     * Returns false when the remote config hides banners. It also returns false when the top
     * back-stack fragment is the scan screen or the duplicate-song screen, which loads its own
     * banner instead. In every other case it returns true.
     */
    public boolean shouldShowBanner() {
        if (AdsRemoteConfig.Companion.getInstance().isBannerHidden()) {
            return false;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            List<Fragment> fragments = FragmentUtils.getFragments(getSupportFragmentManager());
            Fragment topFragment;
            if (fragments != null && fragments.size() > 0) {
                topFragment = fragments.get(fragments.size() - 1);
            } else {
                topFragment = null;
            }
            if (topFragment instanceof ScanFragment) {
                return false;
            }
            if (topFragment instanceof DuplicateSongFragment) {
                ((DuplicateSongFragment) topFragment).loadBannerAd();
                return false;
            }
            if (!(topFragment instanceof AlbumDetailsFragment_New) && !(topFragment instanceof ArtistDetailsFragment_New)
                    && !(topFragment instanceof GenreDetailsFragment_New)
                    && !(topFragment instanceof PlaylistDetailsFragment_New)) {
                boolean isFolderDetail = topFragment instanceof FolderDetailsFragment2;
            }
        }
        return true;
    }

    @Override
    public void onOpaFinished() {
        OpaCallbackHelper.onOpaFinished(this);
    }

    /**
     * Logs the source of the new intent. A cursor-song intent resets the once-per-intent guard but
     * plays right away only if the service is connected and idle, so current playback is not
     * interrupted. The open-player extras are then handled without the open-id check.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.loge(logPrefix + "onNewIntent");
        logOpenAppFrom(intent);

        if (intent != null && intent.hasExtra("CURCOR_SONG_KEY")) {
            hasOpenedSongFromCursor = false;
            if (MusicPlayer.service != null && MusicPlayer.isConnected() && !MusicPlayer.service.isPlaying()) {
                playSongFromCursor(intent.getExtras());
            }
        }

        handleOpenIntent(intent, false);
    }

    /**
     * Starts the audio or video player named by the intent's extras and returns true when it did.
     * Shortcut intents are left to handleShortcutIntent. When onResume is true, an id already
     * acted on is rejected through the open-id preference, so a recreate or resume does not reopen
     * it. The handled extras are removed from the activity intent afterwards.
     */
    @SuppressLint("WrongConstant")
    protected boolean handleOpenIntent(Intent intent, boolean onResume) {
        if (isShortcutIntent())
            return false;

        if (intent == null) return false;

        if (hasAudioOpenExtra(intent)) {
            if (onResume) {
                String id = intent.hasExtra(openPlayingPlayerKey) ?
                        intent.getStringExtra(openPlayingPlayerKey) :
                        intent.getStringExtra("action_open_new_audio_scanned");

                if (!PreferenceHelper.isNewOpenId(this, id)) {
                    return false;
                } else {
                    PreferenceHelper.saveOpenId(this, id);
                }
                MusicPlayer.notifyFavoritesChanged();   // the song goes on
            }

            isPlayerLaunched = true;
            // The player intent is copied before the extras are removed below, so the player still
            // receives them.
            Intent newIntent = new Intent(intent)
                    .setClass(getApplicationContext(), ActivityPlayerNew.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // A tap on a recommendation notification reschedules the next recommendation for the
            // next day, unless notifications are postponed, and logs which slot and action were
            // tapped. Missing message extras are logged as -1.
            if (intent.hasExtra("EXTRA_ACTION_CODE")) {
                if (!NotifyHelper.INSTANCE.isPostponed(AbsMainActivity.this)) {
                    NotifyPreferences preferences = new NotifyPreferences(this);
                    RecommendNotificationHelper helper = new RecommendNotificationHelper(this);
                    helper.cancelSchedule(0);
                    long nextMillis = helper.nextDayTime();
                    helper.scheduleAt(nextMillis);
                    preferences.setAfterDayPushEventMoment(nextMillis);
                }

                int type = intent.getIntExtra("EXTRA_MSG_TYPE", -1);
                int position = intent.getIntExtra("EXTRA_MSG_POS", -1);
                int actionType = intent.getIntExtra("EXTRA_ACTION_CODE", -1);
                FirebaseEvents.logNotificationClick(NotifyHelper.slotKey(type, position), NotifyHelper.typeKey(actionType));
            }
            // Removing the extras and storing the intent back means a later resume or loadData
            // does not launch the player again.
            intent.removeExtra(openPlayingPlayerKey);
            intent.removeExtra("EXTRA_ACTION_CODE");
            intent.removeExtra("action_open_new_audio_scanned");
            setIntent(intent);

            startActivity(newIntent);
            return true;
        } else if (hasVideoOpenExtra(intent)) {
            if (onResume) {
                String id = intent.hasExtra(openVideoPlayerKey) ?
                        intent.getStringExtra(openVideoPlayerKey) :
                        intent.getStringExtra("action_open_new_video_scanned");

                if (!PreferenceHelper.isNewOpenId(this, id)) {
                    return false;
                } else {
                    PreferenceHelper.saveOpenId(this, id);
                }
                // On the resume path, the video player is reset before the new video opens.
                VideoServiceHelper2.resetPlayer(this);
            }

            isPlayerLaunched = true;

            //set flags to new intent
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Intent newIntent = new Intent(intent)
                    .setClass(getApplicationContext(), VideoPlayingActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.removeExtra(openVideoPlayerKey);
            intent.removeExtra("action_open_new_video_scanned");
            setIntent(intent);

            // The floating video window is stopped so the full-screen player does not run
            // alongside it.
            stopService(new Intent(this, FloatingVideoService.class));
            startActivity(newIntent);
            return true;
        }

        return false;
    }

    /**
     * Completes the opening-ad step at once when ads are unavailable, the opening ad is off in
     * remote config, or it is disabled locally. When AdsHelper starts a request, the status
     * becomes LOADING and the splash fragment covers the screen. When the request does not start,
     * nothing changes here.
     */
    protected void showOpaAdIfNeeded() {
        if (!AdsConfig.getInstance().isAdsAvailable() || !AdsRemoteConfig.getInstance().isOpaOnLaunch() || !AdsConfig.getInstance().isOpaEnabled()) {
            onAdOPACompleted();
        } else if (AdsHelper.requestOpaAd(this, this)) {
            opaStatus = OPAStatus.LOADING;
            attachSplashFragment();
        }
    }

    /**
     * Loads the library only when no ad is counting down or showing and no splash is up. An ad
     * countdown is handed to AdsHelper.handleCounting instead of being left to finish on its own.
     */
    void checkToLoadData() {
        DebugLog.logi("checkToLoadData");

        if (AdsHelper.isCounting()) {
            AdsHelper.handleCounting(this);
            return;
        }

        if (AdsHelper.isShowingAd()) return;

        if (isSplashShowing()) {
            DebugLog.loge("RETURN when Splash showing");
            return;
        }

        loadData();
    }

    /**
     * Clears the presenter's splash flag, then tries to launch a player from the intent. If that
     * fails, it either asks for storage permission or loads songs and shows pending dialogs,
     * unless isEmptyState asks to wait.
     */
    protected void loadData() {
        if (playerPresenter == null || appContext == null || isDestroyed()) return;

        DebugLog.loge("loadData, CurrentState: " + getLifecycle().getCurrentState() + ", mConsentStatus: " + consentStatus);

        playerPresenter.setSplashShowing(false);

        // The compound assignment keeps the flag true once set. With intentHandled false and a
        // player launched now, it becomes true and the load is skipped until the next onResume
        // clears it.
        if (intentHandled |= handleOpenIntent(getIntent(), true)) {
            return;
        }

        if (!PermissionHelper.hasStoragePermission()) {
            if (!intentHandled) {
                playerPresenter.checkPermissionAndLoad(appContext);
            }
            return;
        }

        // Songs stay unloaded while the opening ad, the consent form or the theme setup dialog is
        // pending.
        if (PermissionHelper.hasStoragePermission() && isEmptyState()) {
            return;
        }

        playerPresenter.loadSongsAsync();
        // Dialogs are shown now once the lifecycle has reached CREATED. Otherwise onResume shows
        // them through pendingRefresh.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            showPendingDialogs();
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * True while the opening ad has not finished, while the consent form is showing, or while the
     * theme setup dialog is still due. In that last case it also schedules that dialog 500 ms
     * later if it is not already open.
     */
    @Override
    public boolean isEmptyState() {
        if (!AdsHelper.isOpaFinished()) return true;

        if (consentStatus == ConsentStatus.SHOWING) return true;
        if (ThemeSetupDialog.shouldShowSetupDialog(this)) {
            // Wait for dialogs done
            if (!isMainDialogShowing()) {
                mainHandler2.postDelayed(this::showRateAppDialogIfNeeded, 500);
            }
            return true;
        }

        return false;
    }

    /**
     * Both try methods run even when the theme dialog is already showing, so each can schedule its
     * own dialog. Feature permissions are requested only when no dialog was shown or scheduled and
     * no consent form is up.
     */
    protected void showPendingDialogs() {
        boolean hasDialogs = false;
        if (isMainDialogShowing()) {
            hasDialogs = true;
        }
        if (tryShowFeatureDialog()) {
            hasDialogs = true;
        }
        if (tryShowMenuDialog()) {
            hasDialogs = true;
        }

        if (!hasDialogs && consentStatus != ConsentStatus.SHOWING) {
            requestFeaturePermissions();
        }
    }

    /**
     * Runs once an ad closes and the activity resumes. It is ignored while an ad countdown is
     * running. Otherwise it removes the splash, completes the opening-ad step if still open, and
     * marks the splash as hidden.
     */
    public void onResumedAfterAd() {
        if (AdsHelper.isCounting()) return;

        DebugLog.loge(logPrefix + "checkStateWhenResumeFromOPA");
        checkToLoadDataIfNeeded();

        if (opaStatus != OPAStatus.COMPLETED) {
            onAdOPACompleted();
        }
        splashVisibility.postValue(Boolean.FALSE);
    }

    /**
     * Completes the opening-ad step once. It returns early while the ad activity is on top or an
     * ad is counting down or showing, because the ad's own callbacks will call it again. After the
     * first completion, calls only re-handle the intent and remove the splash.
     */
    @Override
    public void onAdOPACompleted() {
        if (ActivityUtils.getTopActivity() instanceof AdActivity) {
            AdsLog.warn(logPrefix + "onAdOPACompleted -> RETURN when topActivity is AdActivity");
            return;
        }

        if (AdsHelper.isCounting() || AdsHelper.isShowingAd()) {
            AdsLog.warn(logPrefix + "onAdOPACompleted -> RETURN when InterOPAHelper is counting | showing");
            return;
        }

        if (opaStatus == OPAStatus.COMPLETED) {
            AdsLog.warn(logPrefix + "onAdOPACompleted -> RETURN when mOpaStatus == OPAStatus.COMPLETED");
            handleOpenIntent(getIntent(), true);
            checkToLoadDataIfNeeded();
            return;
        }

        opaStatus = OPAStatus.COMPLETED;
        AdsLog.info(logPrefix + "onAdOPACompleted");

        // A visible splash schedules its own removal, and only the references are cleared here.
        // Without a splash, the library load is attempted at once.
        if (splashFragment != null && splashFragment.isVisible()) {
            splashFragment.scheduleRemoval();
            hideSplashFragment();
        } else {
            checkToLoadData();
        }
        AdsHelper.preloadAds(getApplicationContext());
        InAppUpdateUtils.checkUpdate(this, AdsRemoteConfig.getInstance().getInAppUpdateConfig());
    }

    /**
     * Stores the page index only when the remember-last-tab option is on. setupPager reads it back
     * at the next start.
     */
    protected void saveCurrentPage(int position) {
        if (PreferenceHelper.isRememberLastTab(appContext)) PreferenceHelper.setLastTab(appContext, position);
    }

    /**
     * Adds the fragment over the detail container on the back stack, keeping existing detail
     * screens, unlike openAlbumDetail and the other open methods, which clear them first.
     */
    public void addDetailFragment(BaseFragment fragment) {
        replaceWithFragment(fragment, false, true);
    }

    /**
     * Plays the song given by cursor id as a one-song queue. Works once per intent (the guard is
     * reset in onNewIntent), once the music service is connected; ids ≤ 0, unknown ids and the
     * empty song are ignored.
     */
    protected void playSongFromCursor(Bundle extras) {
        if (hasOpenedSongFromCursor || !MusicPlayer.isConnected()) return;
        if (extras == null || !extras.containsKey("CURCOR_SONG_KEY")) return;
        int cursorId = extras.getInt("CURCOR_SONG_KEY");
        if (cursorId <= 0) return;

        // Defaults to 0 when the position extra is missing. Any value of 0 or less starts the song
        // from the beginning.
        int pos = 0;
        if (extras.containsKey("OPEN_WITH_POSITION_SONG_KEY")) {
            pos = extras.getInt("OPEN_WITH_POSITION_SONG_KEY");
        }

        // Looks the song up by cursor id through the DAO. A missing song or the shared empty song
        // leaves the guard unset, so a later call can try again.
        Song song = AppModule.getInstance().getDaoHelper().getSongByCursorId(cursorId);
        if (song == null || song == Song.EMPTY_SONG) return;

        List<Song> songs = new ArrayList<>();
        songs.add(song);

        // A positive position starts the one-song queue at that offset, for example 30000.
        // Otherwise the song plays from the start.
        if (pos > 0) {
            MusicPlayer.playSongsWithOffset(appContext, songs, 0, true, pos);
        } else {
            MusicPlayer.playSongsNow(appContext, songs, 0, true);
        }

        hasOpenedSongFromCursor = true;
    }

    /**
     * Adds the fragment to the main container, not hidden, and records it on the back stack.
     */
    public void addMainFragment(BaseFragment fragment) {
        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fragment_main_container, false, true);
    }

    /**
     * Builds and adds the mini player view only the first time. Later calls only re-register the
     * existing view when onNext2 has detached it. Without a container, no view is ever created.
     */
    protected void attachMiniPlayer() {
        ViewGroup playerContainer = getPlayerContainer();
        if (playerContainer != null && !isMiniPlayerAttached && miniPlayerView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            miniPlayerView = new MiniPlayerView(appContext);
            playerContainer.addView(miniPlayerView);
            isMiniPlayerAttached = true;
            addListener(miniPlayerView);
        } else if (!isMiniPlayerAttached && miniPlayerView != null) {
            isMiniPlayerAttached = true;
            addListener(miniPlayerView);
        }
    }

    /**
     * Adds the fragment over the whole window content and records it on the back stack.
     */
    public void addFragmentToContent(BaseFragment fragment) {
        FragmentUtils.add(getSupportFragmentManager(), fragment, android.R.id.content, false, true);
    }

    /**
     * With removeExisting, the whole back stack is popped first, so the new detail screen becomes
     * the only one. The fragment is added to the detail container, not swapped in.
     */
    public void replaceWithFragment(BaseFragment fragment, boolean removeExisting, boolean addToBackStack) {
        if (removeExisting) FragmentUtils.popAll(getSupportFragmentManager());

        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fragment_detail_container, false, addToBackStack);
    }

    /**
     * Does nothing if a splash is already showing. Otherwise it flags the presenter, adds the
     * splash over all content with commitNow so it is attached before this returns, and publishes
     * TRUE. A failing commit, for example after state was saved, is only logged.
     */
    protected void attachSplashFragment() {
        try {
            if (isSplashShowing()) return;
            DebugLog.logi(logPrefix + "attachSplashFragment");
            if (playerPresenter != null) {
                playerPresenter.setSplashShowing(true);
            }
            splashFragment = SplashFragment.Companion.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, splashFragment)
                    .commitNow();
            splashVisibility.postValue(Boolean.TRUE);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * True once hideSplashFragment has cleared the reference, even if the fragment view is still
     * on its way out.
     */
    public boolean isSplashRemoved() {
        return splashFragment == null;
    }

    /**
     * Either the presenter's flag or an attached fragment counts as showing, so both must be
     * cleared before checkToLoadData will load.
     */
    protected boolean isSplashShowing() {
        return (playerPresenter != null && playerPresenter.isSplashVisible()) || splashFragment != null;
    }

    /**
     * Refuses while an ad is counting down or showing, so the splash stays under the ad. Otherwise
     * it removes the fragment at once and clears the references.
     */
    protected void removeSplashFragment() {
        if (AdsHelper.isCounting() || AdsHelper.isShowingAd()) {
            DebugLog.loge("RETURN removeSplashFragment when InterOPAHelper isCounting | isShowingAd");
            return;
        }
        if (splashFragment != null) {
            splashFragment.removeNow();
        }
        hideSplashFragment();
    }

    /**
     * The pager is set up before the mini player because attachMiniPlayer and later page refreshes
     * rely on the adapter.
     */
    protected void setupToolbarAndViews() {
        setupPager();
        attachMiniPlayer();
    }

    /**
     * Runs once the pager and mini player are set up; subclasses pick the first screen here.
     */
    protected void initViews() {
    }

    /**
     * Creates the adapter, binds the tabs and restores the last tab when that option is on, then
     * applies the theme. A listener saves the page, records it in statusFlags and refreshes
     * visibility on each selection.
     */
    protected void setupPager() {
        ViewPager pager = getPager();
        SmartTabLayout tabLayout = getTabLayout();

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), appContext);
        pager.setAdapter(pagerAdapter);

        // Keeps up to 9 pages alive on each side of the current one, so switching tabs does not
        // rebuild their fragments.
        pager.setOffscreenPageLimit(9);
        tabLayout.setViewPager(pager);

        if (PreferenceHelper.isRememberLastTab(appContext)) {
            pager.setCurrentItem(PreferenceHelper.getLastTab(this));
        }

        updateTheme(getThemeRoot());

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                saveCurrentPage(position);
                // statusFlags has to be updated before refreshCurrentFragment, which compares each
                // page index with it.
                statusFlags = position;
                refreshCurrentFragment();
                isPageSwitching = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Settling starts when a swipe is released or a smooth scroll begins, so the
                // song-list event fires while the new page is arriving rather than after it comes
                // to rest.
                if (songListChangePending && state == ViewPager.SCROLL_STATE_SETTLING) {
                    songListChangePending = false;
                    EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
                }
            }
        };
        pager.addOnPageChangeListener(listener);

        // The listener is attached after the initial setCurrentItem, so that first selection never
        // reaches it. This delayed call replays onPageSelected for the page the pager ends up on.
        pager.postDelayed(() -> dispatchCurrentPage(listener, pager), 50);
    }

    private void dispatchCurrentPage(ViewPager.OnPageChangeListener listener, ViewPager pager) {
        isPageSwitching = true;
        listener.onPageSelected(pager.getCurrentItem());
    }

    /**
     * After the tab order changes, finds the tab that was selected (by id) in the new list and
     * stores its new index as the last tab. For example, the selected tab moving from index 3 to
     * index 1 stores 1. If the tab is no longer in the list, nothing is stored.
     */
    public void syncPagePreference(List<TabItem> items) {
        ViewPager pager = getPager();
        if (pager == null || UtilsLib.isEmptyList(items)) return;

        TabItem oldCurrentTab = pagerAdapter.pages.get(statusFlags);
        for (int i = 0; i < items.size(); i++) {
            if (oldCurrentTab.id == items.get(i).id) {
                PreferenceHelper.setLastTab(this, i);
                break;
            }
        }
    }

    /**
     * Shows the consent form when ads are not removed and no consent request or form is already in
     * progress. Without storage permission, and with no consent UI or splash in the way, the
     * permission snackbar is posted.
     */
    void checkConsentAndPermission() {
        if (!AdsConfig.getInstance().isAdsRemoved() && consentStatus != ConsentStatus.REQUESTING && consentStatus != ConsentStatus.SHOWING) {
            if (AdResult.getInstance(this).showConsentForm(this, this::onConsentGathered)) {
                consentStatus = ConsentStatus.SHOWING;
            }
        }

        if (!PermissionHelper.hasStoragePermission()) {
            if (consentStatus != ConsentStatus.SHOWING && consentStatus != ConsentStatus.REQUESTING) {
                if (!isSplashShowing()) {
                    mainHandler2.post(this::showStoragePermissionSnackbar);
                }
            }
        }
    }

    /**
     * Called when the form shown from checkConsentAndPermission closes. With ads available it
     * initializes them without an opening ad, then tries the library load.
     */
    private void onConsentGathered(FormError formError) {
        consentStatus = ConsentStatus.GATHERED;
        if (AdsConfig.getInstance().isAdsAvailable()) {
            loadAdsAndMaybeShow(false);
        }
        checkToLoadData();
    }

    /**
     * The opening ad is allowed only when this is not the first launch, a consent form exists, and
     * the status is still REQUESTING, meaning no form was loaded or shown in this pass. When the
     * form was dismissed, the status is still SHOWING at this point, so no opening ad follows it.
     * Without permission to request ads, the opening-ad step completes at once.
     */
    private void onConsentReady() {
        if (isDestroyed()) {
            return;
        }
        Application application = getApplication();
        boolean firstLaunch = PreferenceHelper.isFirstLaunch(application);
        if (AdsUtils.shouldShowAds(application) && AdResult.getInstance(application).canRequestAds()) {
            loadAdsAndMaybeShow(!firstLaunch && AdResult.getInstance(application).isConsentFormAvailable()
                    && consentStatus == ConsentStatus.REQUESTING);
        } else {
            onAdOPACompleted();
        }
    }

    /**
     * Resets the ads state unless consent was already gathered, then initializes the module with
     * the remote ad config. It shows the opening ad only when asked and not restarting after a
     * setting change. The restart flag is cleared so only one load skips the ad. If the activity
     * is started, the UI is refreshed.
     */
    private void loadAdsAndMaybeShow(boolean showOpa) {
        Application application = getApplication();
        if (AdsUtils.shouldShowAds(this) && application != null) {
            if (consentStatus != ConsentStatus.GATHERED) {
                AdsModule.getInstance().resetAdsState();
            }
            AdsModule.getInstance().initialize(application, this::onAdsInitialized)
                    .setAdsConfig(AdsRemoteConfig.getInstance().getAdsConfigValue());
            if (!openedFromSettingChange && showOpa) {
                showOpaAdIfNeeded();
            } else {
                onAdOPACompleted();
            }
            openedFromSettingChange = false;
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                onRefresh(false);
                refreshCurrentFragment();
            }
        }
    }

    /**
     * Refreshes the current page only when online, resumed and not mid page switch. Ad preloading
     * is staggered at 2 s and 3 s after initialization.
     */
    private void onAdsInitialized() {
        if (UtilsLib.isNetworkConnect(appContext) && resumed && !isPageSwitching) {
            refreshCurrentFragment();
        }
        mainHandler2.postDelayed(this::clearAdCallbacks, 2000);
        mainHandler2.postDelayed(this::onExtraSetup, 3000);
    }

    /**
     * A toast is used before STARTED because a snackbar needs a visible layout. Otherwise it shows
     * a snackbar whose grant action asks for permission or opens settings. Any failure while
     * building the snackbar is ignored.
     */
    @Override
    public void showPermissionDenied() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ToastUtils.showLong(R.string.str_lbl_permission_storage_denied);
            return;
        }

        try {
            permissionSnackbar = FloatingPermissionManager.createSnackbar(this,
                    String.format("\n%s\n", getString(R.string.str_lbl_permission_storage_denied)),
                    getString(R.string.str_lbl_grant),
                    this::onStoragePermissionAction,
                    this::onStoragePermissionDismiss
            );

            if (permissionSnackbar != null) {
                permissionSnackbar.show();
            }
        } catch (Exception ignored) {
        }
    }

    private void showStoragePermissionSnackbar() {
        showPermissionDenied();
    }

    /**
     * If permission was permanently denied, it opens the app details settings with request code
     * 15, which onActivityResult handles. If not, it asks again. If permission is already granted,
     * it just loads. It returns null as the Kotlin Unit result the callback type expects.
     */
    private Unit onStoragePermissionAction() {
        String[] permissions = PermissionHelper.getStoragePermissions();
        if (!PermissionUtils.isGranted(permissions)) {
            if (playerPresenter.isPermanentlyDenied(permissions)) {
                Intent intent = IntentUtils.getLaunchAppDetailsSettingsIntent(getPackageName(), false);
                if (IntentUtils.isIntentAvailable(intent)) {
                    startActivityForResult(intent, 15);
                }
            } else {
                playerPresenter.requestStoragePermission();
            }
        } else {
            playerPresenter.checkPermissionAndLoad(getContextRef());
        }
        return null;
    }

    private Unit onStoragePermissionDismiss() {
        dismissSnackbar();
        return null;
    }

    /**
     * Hides the base progress indicator and the overlay together.
     */
    public void hideLoadingScreen() {
        super.hideLoadingProgress();
        if (getOverlayView() != null)
            getOverlayView().setVisibility(View.GONE);
    }

    /**
     * The overlay takes priority. The base progress indicator is used only when no overlay is
     * bound.
     */
    public void showLoadingScreen() {
        View overlay = getOverlayView();
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
        } else {
            super.showLoadingProgress();
        }
    }

    /**
     * Returns the adapter's matching isXMissing flag for each shortcut type, true for other types,
     * and false when the pager or adapter does not exist yet.
     */
    public boolean isShortcutTypeEnabled(ShortcutHelper.TYPE type) {
        ViewPager pager = getPager();
        if (pager == null || pagerAdapter == null) return false;

        switch (type) {
            case E_ALL_SONG:
                return pagerAdapter.isSongsMissing();

            case E_ALBUM:
                return pagerAdapter.isAlbumMissing();

            case E_ARTIST:
                return pagerAdapter.isArtistMissing();

            case E_FOLDER:
                return pagerAdapter.isFolderMissing();

            case E_GENRE:
                return pagerAdapter.isGenreMissing();

            case E_PLAYLIST:
                return pagerAdapter.isPlaylistMissing();
            default:
                return true;
        }
    }

    /**
     * Theme attributes are resolved on the io scheduler and applied to AdsConfig on the main
     * thread. Failures are only logged.
     */
    protected void loadThemeColorsAsync() {
        compositeDisposable.add(
                Single.fromCallable(this::loadThemeColors)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(colorScheme -> applyAdColors((ColorScheme<Integer, Integer, Integer, Integer>) colorScheme), DebugLog::loge)
        );
    }

    /**
     * Each value keeps its default until its lookup succeeds. If one lookup throws, it and the
     * lookups after it keep their defaults while earlier results stay.
     */
    private ColorScheme loadThemeColors() {
        Integer color = Color.parseColor("#f18731");
        Integer textMain = -1;
        Integer textSec = -1;
        Integer bg = -1;
        try {
            textMain = MusicUtils.getThemeColor(this, R.attr.home_text_main_color);
            textSec = MusicUtils.getThemeColor(this, R.attr.home_text_second_color);
            bg = MusicUtils.getThemeColor(this, R.attr.native_ads_bg);
            color = MusicUtils.getThemeColor(this, R.attr.home_accent_color);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return new ColorScheme<>(textMain, textSec, bg, color);
    }

    /**
     * Copies the first three values (main text, secondary text and background) into AdsConfig. The
     * accent value is not read here.
     */
    private static void applyAdColors(ColorScheme<Integer, Integer, Integer, Integer> colors) {
        AdsConfig.getInstance().setTextMainColor(colors.getFirst());
        AdsConfig.getInstance().setTextSecondColor(colors.getSecond());
        AdsConfig.getInstance().setBackgroundColor(colors.getThird());
    }

    /**
     * Marks the instance initialized, keeps the launch extras and hides the loading screen after a
     * settings restart. It makes sure AppModule is set up before views are built, then loads songs
     * if permitted, registers for events, measures the screen and listens for connectivity.
     */
    protected void initAfterCreate() {
        isInitialized = true;

        if (getIntent() != null) intentExtras = getIntent().getExtras();

        if (openedFromSettingChange) {
            hideLoadingScreen();
        }

        // AppModule is initialized here only when it has no DAO helper and reports itself
        // uninitialized, so an already set-up module is left alone.
        if (AppModule.getInstance().getDaoHelper() == null) {
            AppModule appModule = AppModule.getInstance();
            if (!appModule.isInitialized()) {
                appModule.init(getApplicationContext());
            }
        }

        setupToolbarAndViews();
        initViews();

        // The library is loaded right away only when storage permission is already granted at creation.
        if (PermissionHelper.hasStoragePermission()) {
            // Posted so the load starts after onCreate returns. Without permission at this point,
            // loading waits for loadData or a permission result.
            mainHandler2.post(this::loadSongsAsync);
        }

        // Checked first because registering the same subscriber twice with EventBus throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        updateScreenSizeFlag();
        registerConnectivityReceiver();
        AppModule.attach(this);
    }

    /**
     * Installs the splash screen, makes sure the application object and its context exist, and
     * starts fetching remote config before any ad decision reads it.
     */
    protected void initBeforeCreate() {
        SplashScreen.installSplashScreen(this);
        initApplication();
        AdsRemoteConfig.Companion.getInstance().fetch(this);
        if (BaseApplication.appContext == null) {
            BaseApplication.appContext = getApplicationContext();
        }
    }

    protected void initApplication() {
        if (BaseApplication.getInstance() == null) {
            BaseApplication.init(this);
        }
    }

    /**
     * Reads and then removes START_FROM, so a later onNewIntent on the same intent does not log
     * the source twice. An intent without it is logged as a launch from the app icon.
     */
    private void logOpenAppFrom(Intent intent) {
        String from = null;
        if (intent != null && intent.hasExtra("START_FROM")) {
            from = intent.getStringExtra("START_FROM");
            intent.removeExtra("START_FROM");
            DebugLog.loge("logOpenAppFrom: " + from);
        }

        FirebaseEvents.logOpenAppFrom(from != null ? OpenAppFromEv.from(from) : OpenAppFromEv.APP_ICON);
    }

    /**
     * Opens the theme setup dialog unless it is already showing, keeps it in consentDialog, and
     * lets MainDismissListener react when it closes.
     */
    private void showRateAppDialogIfNeeded() {
        if (isMainDialogShowing()) {
            return;
        }

        consentDialog = new ThemeSetupDialog().showSetupThemeDialog(this, getScreenName());
        consentDialog.setOnDismissListener(new MainDismissListener(this));
    }

    /**
     * consentDialog holds the theme setup dialog, so this reports whether that dialog is on
     * screen.
     */
    private boolean isMainDialogShowing() {
        return consentDialog != null && consentDialog.isShowing();
    }

    /**
     * Marks consent as REQUESTING and holds back the first frame, then asks the consent library to
     * gather consent. Each callback below moves the status on, and that either starts ads or
     * completes the opening-ad step.
     */
    private void initConsentForm() {
        waitConsentStatus();

        if (DebugFlags.DEBUG_ENABLED) {
            AdResult.setDebugSettings(AdsSettings.createDebugSettings(this));
        }

        Application app = getApplication();
        AdResult.getInstance(app).gatherConsent(this, new ConsentCallback() {
            // onConsentReady runs while the status is still SHOWING, so no opening ad follows the
            // form. Only afterwards is the status set to GATHERED.
            private void onConsentFormDismissed(FormError formError) {
                onConsentReady();
                consentStatus = ConsentStatus.GATHERED;
            }

            // Consent did not arrive in time. The status change lets the held-back frame draw, and
            // the opening-ad step completes without ads.
            @Override
            public void onConsentTimeout() {
                AdsLog.info("consentTimeout");
                consentStatus = ConsentStatus.TIMEOUT;
                onAdOPACompleted();
            }

            // A form that is currently up keeps the SHOWING status, so its own dismissal still
            // goes through onConsentFormDismissed.
            @Override
            public void onConsentGatheringComplete(FormError formError) {
                AdsLog.debug("consentGatheringComplete, canRequestAds: " + AdResult.getInstance(app).canRequestAds());
                onConsentReady();
                if (consentStatus != ConsentStatus.SHOWING) {
                    consentStatus = ConsentStatus.GATHERED;
                }
            }

            // Skipped if a form is already up. Otherwise the status becomes UPDATED, which
            // releases drawing. If the activity is not resumed or the theme dialog is open,
            // startup continues without the form. Otherwise the form is shown and the status
            // becomes SHOWING.
            @Override
            public void onConsentFormLoaded(AdResult consentForm) {
                AdsLog.info("consentFormLoaded");
                if (consentStatus == ConsentStatus.SHOWING) return;
                consentStatus = ConsentStatus.UPDATED;
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) || isMainDialogShowing()) {
                    onAdOPACompleted();
                    return;
                }

                if (consentForm.showConsentForm(AbsMainActivity.this, formError -> onConsentFormDismissed(formError))) {
                    consentStatus = ConsentStatus.SHOWING;
                } else {
                    onAdOPACompleted();
                }
            }
        });
    }

    private void waitConsentStatus() {
        DebugLog.logi("waitConsentStatus");
        consentStatus = ConsentStatus.REQUESTING;
        waitForFirstDraw();
    }

    /**
     * Returning false from onPreDraw cancels the frame, so the splash screen stays in place until
     * the consent status leaves REQUESTING. The listener then removes itself and lets drawing
     * proceed.
     */
    private void waitForFirstDraw() {
        // the View.OnPreDrawListener callback is fired right before the frame is drawn
        View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (consentStatus != ConsentStatus.REQUESTING) {
                            DebugLog.logi("The content is ready. Start drawing.");
                            content.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        } else {
                            // The content is not ready
                            return false;
                        }
                    }
                });
    }

    /**
     * Removes the splash once no ad is showing or counting down. Removing it also lets a later
     * checkToLoadData pass its splash gate.
     */
    private void checkToLoadDataIfNeeded() {
        if (isSplashShowing() && !AdsHelper.isShowingAd() && !AdsHelper.isCounting()) {
            removeSplashFragment();
        }
    }

    private boolean isDetailDialogShowing() {
        return menuDialog != null && menuDialog.isShowing();
    }

    private boolean isFeatureDialogShowing() {
        return exitPromptDialog != null && exitPromptDialog.isShowing();
    }

    /**
     * A due rate prompt takes precedence. Otherwise the running-service and auto-start checks run.
     */
    private void requestStartupPermissions() {
        if (canShowRatePrompt(appContext)) {
            showRateAppDialogIfNeededWith(appContext);
            return;
        }
        checkServiceAndAutoStart();
    }

    /**
     * When notifications are off but wanted, asks first. Confirming, or returning from the
     * settings screen, continues with the startup prompts. Declining marks a retry for request
     * code 104. Otherwise the startup prompts run at once.
     */
    public void requestFeaturePermissions() {
        if (shouldShowStartupDialog()) {
            showNotificationPermissionDialog(
                    (d, a) -> requestStartupPermissions(),
                    (d, a) -> pendingPermissionRetry = true,
                    registerIntentResultCallback(result -> requestStartupPermissions())
            );
            return;
        }
        requestStartupPermissions();
    }

    private void loadSongsAsync() {
        playerPresenter.loadSongsAsync();
    }

    /**
     * Builds shortcuts with a locale-applied context on a new background thread each time the
     * activity resumes after initialization.
     */
    protected void updateShortcuts() {
        final Context context = LocaleHelper.applyLocale(getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShortcutHelper.getInstance().addAppShortcuts(context);
            }
        }).start();
    }

    @Override
    protected void onPause() {
        // Focus is cleared before pausing. Any error while doing so is ignored so that
        // super.onPause always runs.
        try {
            View view = getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        } catch (Exception ignored) {
        }

        super.onPause();
    }

    private void showMenuDialog() {
        if (menuDialog != null && menuDialog.isShowing()) return;
        menuDialog = new ScreenLogger().show(this);
    }

    /**
     * Needs storage permission. If the dialog is not due or the opening ad has not finished, it is
     * marked skipped and false is returned. Otherwise it is scheduled 700 ms later and true is
     * returned before it appears.
     */
    public boolean tryShowMenuDialog() {
        if (!PermissionHelper.hasStoragePermission()) return false;

        if (!ScreenLogger.shouldShow(this) || !AdsHelper.isOpaFinished()) {
            ScreenLogger.markSkipped(this);
            return false;
        }

        mainHandler2.postDelayed(this::showMenuDialog, 700);
        return true;
    }

    /**
     * Any failure while showing the exit dialog is ignored, and the activity then stays open.
     */
    public void showExitDialog() {
        try {
            ExitDialogView.show(this);
        } catch (Exception ignored) {
        }
    }

    private void showFeatureDialog() {
        if (exitPromptDialog != null && exitPromptDialog.isShowing()) return;
        exitPromptDialog = new ScreenTracker().show(this);
    }

    /**
     * Same rules as tryShowMenuDialog, applied to the ScreenTracker dialog.
     */
    public boolean tryShowFeatureDialog() {
        if (!PermissionHelper.hasStoragePermission()) return false;

        if (!ScreenTracker.shouldShow(this) || !AdsHelper.isOpaFinished()) {
            ScreenTracker.markSkipped(this);
            return false;
        }

        mainHandler2.postDelayed(this::showFeatureDialog, 700);
        return true;
    }

    /**
     * Needs storage permission and a visible queue. If the music service is already running, it
     * shows the running-service dialog. Otherwise it shows the auto-start dialog when the device
     * needs one and it is off. It returns true only when a dialog was shown.
     */
    public boolean checkServiceAndAutoStart() {
        if (!PermissionHelper.hasStoragePermission() || !isQueueShown()) {
            return false;
        }

        if (ServiceUtils.isServiceRunning(this, MusicService.class)) {
            try {
                ServiceUtils.showRunningDialog(this, AbsMainActivity::noOpDismiss);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        if (AutoStartHelper.isRequired() && !AutoStartHelper.isEnabled(appContext)) {
            AutoStartHelper.showDialog(this, "main");
            return true;
        }

        return false;
    }

    @Override
    public boolean isQueueShown() {
        // A null presenter counts as no splash, so the result then depends only on whether the
        // opening ad has finished.
        return AdsHelper.isOpaFinished() && (playerPresenter == null || !playerPresenter.isSplashVisible());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The adapter is created in onCreate, so it exists here and can reset its fragments after
        // the system restores state.
        super.onRestoreInstanceState(savedInstanceState);
        if (pagerAdapter != null) {
            pagerAdapter.resetFragments();
        }
    }

    /**
     * Opens the album only while the album tab exists and holds an AlbumFragment. Otherwise it
     * reports the album tab as hidden. The back stack is cleared so the album becomes the only
     * detail screen.
     */
    public void openAlbumDetail(Album album) {
        int albumTab = pagerAdapter.getAlbumPosition();
        if (albumTab >= 0 && albumTab < pagerAdapter.getCount() && pagerAdapter.getFragmentAt(albumTab) instanceof AlbumFragment) {
            replaceWithFragment(AlbumDetailsFragment_New.newInstance(album), true, true);
        } else {
            showMessage(getString(R.string.str_alert_album_hide));
        }
    }

    /**
     * Matches the song's album by name on the io scheduler, then opens it. A missing album gives
     * null, which RxJava 2 reports as an error, so the user sees the common error toast.
     */
    public void openAlbumOfSong(Song song) {
        int albumTab = pagerAdapter.getAlbumPosition();
        if (albumTab >= 0 && albumTab < pagerAdapter.getCount() && pagerAdapter.getFragmentAt(albumTab) instanceof AlbumFragment) {
            if (albumDisposable != null && !albumDisposable.isDisposed()) {
                albumDisposable.dispose();
            }
            Single.fromCallable(() -> findAlbumOfSong(song))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Album>() {
                        @Override
                        public void onSuccess(Album album) {
                            openAlbumDetail(album);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showLong(getString(R.string.msg_error_common));
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            albumDisposable = d;
                            compositeDisposable.add(d);
                        }
                    });
        } else {
            showMessage(getString(R.string.str_alert_album_hide));
        }
    }

    public void openArtistOfSong(Song song) {
        int artistTab = pagerAdapter.getArtistPosition();
        if (artistTab >= 0 && artistTab < pagerAdapter.getCount() && pagerAdapter.getFragmentAt(artistTab) instanceof ArtistFragment) {
            if (artistDisposable != null && !artistDisposable.isDisposed()) {
                artistDisposable.dispose();
            }
            Single.fromCallable(() -> findArtistOfSong(song))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Artist>() {
                        @Override
                        public void onSuccess(Artist artist) {
                            replaceWithFragment(ArtistDetailsFragment_New.newInstance(artist), true, true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showLong(getString(R.string.msg_error_common));
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            artistDisposable = d;
                            compositeDisposable.add(d);
                        }
                    });
        } else {
            showMessage(getString(R.string.str_alert_artist_hide));
        }
    }

    public void openFolderDetail(Folder folder) {
        int folderTab = pagerAdapter.getFolderPosition();
        if (folderTab >= 0 && folderTab < pagerAdapter.getCount() && pagerAdapter.getFragmentAt(folderTab) instanceof FolderFragment2) {
            replaceWithFragment(FolderDetailsFragment2.newInstance(folder), true, true);
        } else {
            showMessage(getString(R.string.str_alert_folder_hide));
        }
    }

    /**
     * Returns the first album whose name equals the song's album name. TextUtils.equals treats two
     * nulls as equal.
     */
    private Album findAlbumOfSong(Song song) {
        for (Album album : LibraryListBuilder.getAlbums(appContext)) {
            if (TextUtils.equals(album.getAlbumName(), song.getAlbumName())) {
                return album;
            }
        }
        return null;
    }

    /**
     * Returns the first artist whose name equals the song's artist name, or null if none matches.
     */
    private Artist findArtistOfSong(Song song) {
        for (Artist artist : LibraryListBuilder.getArtists(appContext)) {
            if (TextUtils.equals(artist.getArtistName(), song.getArtistName())) {
                return artist;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 12, result codes 121, 122 and 123 open the album, the artist or the
        // folder of the song currently playing. A song with no folder is ignored.
        if (requestCode == 12) {
            if (resultCode == 121) {
                openAlbumOfSong(MusicPlayer.getCurrentSong());
            } else if (resultCode == 122) {
                openArtistOfSong(MusicPlayer.getCurrentSong());
            } else if (resultCode == 123) {
                Folder folder = AppModule.getInstance().getDaoHelper().getTheFolderOfSong(MusicPlayer.getCurrentSong());
                if (folder == null) {
                    return;
                }
                openFolderDetail(folder);
            }
        }
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new EventEnvelope(Event.A_SONG_ADDED_AFTER_CUT));
        }
        // Request code 1002 stores whether overlay permission is now granted as the lock screen
        // setting, and registers the screen receiver when it is.
        if (requestCode == 1002) {
            if (!RuntimePermissions.checkOverlayPermission(appContext)) {
                UtilsLib.showToast(getContextRef(), getString(R.string.str_msg_overlay_permission_denied));
                PreferenceHelper.setLockScreenEnabled(appContext, false);
            } else {
                PreferenceHelper.setLockScreenEnabled(appContext, true);
                LockScreenController.registerScreenReceiver(getApplicationContext());
            }
        }
        // Request code 15 comes back from the app settings opened by the snackbar. If storage
        // permission is now granted, the library loads and the media observers are registered.
        if (requestCode == 15) {
            onPermissionResultReceived();
            if (PermissionHelper.hasStoragePermission()) {
                playerPresenter.checkPermissionAndLoad(appContext);
                if (BaseApplication.getInstance() != null) {
                    BaseApplication.getInstance().registerMediaObservers();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Media observers are registered on every permission result, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().registerMediaObservers();
        }
        // Request code 1003 is the storage request. Denial shows the snackbar again. On grant, the
        // feature prompts continue only if no other dialog or consent form is up.
        if (requestCode == 1003) {
            onPermissionResultReceived();
            if (!PermissionHelper.hasStoragePermission()) {
                showPermissionDenied();
            } else if (BaseApplication.getInstance() != null) {
                dismissSnackbar();   // the bar shown on resume while the system dialog asked
                BaseApplication.getInstance().registerMediaObservers();
                if (isMainDialogShowing() || isDetailDialogShowing() || isFeatureDialogShowing()
                        || consentStatus == ConsentStatus.SHOWING) {
                    return;
                }
                requestFeaturePermissions();
            }
        }
        // Only a retry marked by the notification dialog reruns the startup prompts for request
        // code 104.
        if (requestCode == 104 && pendingPermissionRetry) {
            requestStartupPermissions();
        }
    }

    /**
     * Converts the display size to dp and requires more than 330 dp wide and 460 dp tall. A 1080 x
     * 1920 px display at density 3.0 gives 360 x 640 dp, so the flag is true. A 720 x 1280 px
     * display at density 2.5 gives 288 dp wide, so it is false. If measuring fails, the previous
     * value is kept.
     */
    protected void updateScreenSizeFlag() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            float densityDpi = getResources().getDisplayMetrics().density;
            isLargeScreen = (displayMetrics.widthPixels / densityDpi) > 330 && (displayMetrics.heightPixels / densityDpi) > 460;
        } catch (Exception ignored) {
        }
    }

    private void onRatingDialogDismissed(DialogInterface dialog) {
        fullscreenActivity();
        // The exit that opened the dialog finishes once it is closed.
        ExitState.setReady(true);
    }

    /**
     * Setting the count to 6 puts it above the max of 2 used by handleExitPressed, so
     * incrementLaunchCount never shows this dialog again. It then opens the feedback flow.
     */
    private void onRateDislike(int count, Dialog dialog, View v) {
        SharedPreferences.Editor sharedPrefEditor = getApplicationContext().getSharedPreferences(RateDialogActivity.MY_PREFS, Context.MODE_PRIVATE).edit();
        sharedPrefEditor.putInt(RateDialogActivity.LAUNCH_COUNT, 6);
        sharedPrefEditor.apply();

        FirebaseEvents.logEvent("rate_dialog", "dislike");
        FirebaseEvents.logRateDialog(ShowRateDialogEv.Where.HOME_BACK_TIME, ShowRateDialogEv.Action.I_DONT_LIKE, count);
        AppLinks.sendFeedback(this);
        dialog.dismiss();
    }

    /**
     * Resetting the count to 0 means the dialog returns on the third exit after this, when the
     * count reaches 2 again.
     */
    private void onRateLater(int count, Dialog dialog, View v) {
        FirebaseEvents.logEvent("rate_dialog", "later");
        FirebaseEvents.logRateDialog(ShowRateDialogEv.Where.HOME_BACK_TIME, ShowRateDialogEv.Action.GIVE_ME_MORE_TIME, count);
        SharedPreferences.Editor sharedPrefEditor = getApplicationContext().getSharedPreferences(RateDialogActivity.MY_PREFS, Context.MODE_PRIVATE).edit();
        sharedPrefEditor.putBoolean(RateDialogActivity.LAUNCH_COUNT_RESET, false);
        sharedPrefEditor.putInt(RateDialogActivity.LAUNCH_COUNT, 0);
        sharedPrefEditor.apply();
        dialog.dismiss();
    }

    /**
     * Like the dislike choice, this sets the count to 6 so the exit dialog stops appearing, then
     * opens the store page for rating.
     */
    private void onRateNow(int count, Dialog dialog, View v) {
        SharedPreferences.Editor sharedPrefEditor = getApplicationContext().getSharedPreferences(RateDialogActivity.MY_PREFS, Context.MODE_PRIVATE).edit();
        sharedPrefEditor.putInt(RateDialogActivity.LAUNCH_COUNT, 6);
        sharedPrefEditor.apply();
        FirebaseEvents.logEvent("rate_dialog", "rate_app");
        FirebaseEvents.logRateDialog(ShowRateDialogEv.Where.HOME_BACK_TIME, ShowRateDialogEv.Action.RATE_US, count);
        AppLinks.rateApp(appContext);
        dialog.dismiss();
    }

    /**
     * Requires API 23 or higher, rating not disabled, at least one counted exit and no rating yet.
     */
    public boolean canShowRatePrompt(Context mContext) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !MusicUtils.isRateDisabled(this)
                && mContext.getApplicationContext().getSharedPreferences(RateDialogActivity.MY_PREFS, Context.MODE_PRIVATE).getInt(RateDialogActivity.LAUNCH_COUNT, 0) >= 1
                && !MusicUtils.isRated(mContext);
    }

    /**
     * Applies the same limits as canShowRatePrompt except the count, and marks the prompt as shown
     * even when a dialog is already open or none could be built.
     */
    public void showRateAppDialogIfNeededWith(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || MusicUtils.isRateDisabled(this) || MusicUtils.isRated(context)) {
            return;
        }

        MusicUtils.markRatePromptShown(context);

        if (rateDialog != null && rateDialog.isShowing()) return;

        rateDialog = MusicUtils.createRateDialog(context, "main");
        if (rateDialog != null) rateDialog.show();
    }

    /**
     * Advances the stored count while it is below max and opens the dialog exactly when it equals
     * max, raising it to max + 1. Counts above max are left untouched and return false.
     */
    public boolean incrementLaunchCount(Context context, int max) {
        boolean shouldShowDialog = false;
        final Context c = context.getApplicationContext();
        SharedPreferences sharedPref = c.getSharedPreferences(RateDialogActivity.MY_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

        int launchCount = sharedPref.getInt(RateDialogActivity.LAUNCH_COUNT, 0);
        if (launchCount == max) {
            launchCount++;
            shouldShowDialog = true;
            sharedPrefEditor.putInt(RateDialogActivity.LAUNCH_COUNT, launchCount);
            sharedPrefEditor.apply();
            showRateDialog(launchCount);
        } else if (launchCount < max) {
            sharedPrefEditor.putInt(RateDialogActivity.LAUNCH_COUNT, ++launchCount);
            sharedPrefEditor.apply();
        }
        return shouldShowDialog;
    }

    /**
     * Builds a non-cancelable dialog whose three buttons each dismiss it. Every dismissal calls
     * onRatingDialogDismissed, which lets finishWhenReady end the activity. The width is the
     * screen width minus 32 dp. Any failure leaves the dialog unshown.
     */
    public void showRateDialog(final int count) {
        try {
            View mView = getLayoutInflater().inflate(R.layout.dialog_rate, null, false);
            View tvDislike = mView.findViewById(R.id.tv_dislike);
            View tvLater = mView.findViewById(R.id.tv_later);
            View tvRate = mView.findViewById(R.id.tv_rate);

            final Dialog dialog = new Dialog(this);
            dialog.setOnDismissListener(this::onRatingDialogDismissed);
            try {
                if (dialog.getWindow() != null) {
                    // requestWindowFeature has to come before setContentView, or the platform
                    // throws.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(mView);

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(lp);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            dialog.show();
            tvDislike.setOnClickListener((v) -> onRateDislike(count, dialog, v));
            tvLater.setOnClickListener((v) -> onRateLater(count, dialog, v));
            tvRate.setOnClickListener((v) -> onRateNow(count, dialog, v));

        } catch (Exception ignored) {
        }
    }

    /**
     * Refreshes the base UI and, unless refreshing after being hidden, also runs the extra ad
     * setup once the queue is shown. It then updates the pro button on the settings page, if one
     * exists.
     */
    public void onRefresh(boolean refreshAfrHidden) {
        super.onUiResumed();

        if (!refreshAfrHidden) {
            if (isQueueShown()) {
                onExtraSetup();
            }
        }

        if (pagerAdapter != null && pagerAdapter.getSettingsFragment() != null) {
            pagerAdapter.getSettingsFragment().updateProButtonVisibility();
        }
    }

    /**
     * Dismisses the storage snackbar and drops the reference, so the next denial builds a new one.
     */
    public void dismissSnackbar() {
        if (permissionSnackbar != null) {
            permissionSnackbar.dismiss();
            permissionSnackbar = null;
        }
    }

    /**
     * True only when the detail container holds a fragment and the back stack is not empty.
     */
    public boolean hasDetailFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_detail_container) != null
                && getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Compares the simple class names of the top fragment and the given one. With an empty back
     * stack it returns false, so no replacement is suggested.
     */
    public boolean isDifferentTopFragment(BaseFragment fragment) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (!UtilsLib.isEmptyList(fragmentList) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            String currentFmName = fragmentList.get(fragmentList.size() - 1).getClass().getSimpleName();
            String compareFmName = fragment.getClass().getSimpleName();
            return !TextUtils.equals(compareFmName, currentFmName);
        }

        return false;
    }

    /**
     * EventBus delivers these on the main thread, so the pager and views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        switch (event) {
            case MAIN_TAB_CHANGE:
                // Rebuilds the tab list, then notifies both the adapter and the tab strip so their
                // page counts stay in step.
                pagerAdapter.reloadTabs(this);
                pagerAdapter.notifyDataSetChanged();
                SmartTabLayout tabLayout = getTabLayout();
                if (tabLayout != null) tabLayout.notifyTabsChanged();
                break;

            case CHANGE_THEME:
            case LANGUAGE_CHANGE:
                // Pops down to one entry, marks the restart so the opening ad is skipped and
                // closes the theme dialog. The new intent carries START_FROM so the recreated
                // instance's onCreate can tell why it started.
                while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                openedFromSettingChange = true;
                if (isMainDialogShowing()) {
                    consentDialog.dismiss();
                    consentDialog = null;
                }
                Intent intent = new Intent();
                intent.putExtra("START_FROM", (event == Event.LANGUAGE_CHANGE ? OpenAppFromEv.CHANGE_LANGUAGE : OpenAppFromEv.CHANGE_THEME).getWhere());
                setIntent(intent);
                recreate();
                break;

            case REQUEST_PERMISSION:
                FileUtils.requestStoragePermission(this);
                break;

            // Completes an "open album of this song" request once the album list is ready, then
            // clears the pending pair whether or not the album was found.
            case ALBUM_LIST_READY:
                hideLoading(getOverlayView(), 4);
                if (pendingAlbumFragment != null && pendingSong != null) {
                    Album album = pendingAlbumFragment.findAlbumForSong(pendingSong);
                    if (album != null)
                        pendingAlbumFragment.onAlbumMoreClick(album);

                    pendingAlbumFragment = null;
                    pendingSong = null;
                }
                break;

            // Artist counterpart of ALBUM_LIST_READY, using the same shared pendingSong.
            case ARTIST_LIST_READY:
                hideLoading(getOverlayView(), 4);
                if (pendingArtistFragment != null && pendingSong != null) {
                    Artist artist = pendingArtistFragment.findArtistForSong(pendingSong);
                    if (artist != null) {
                        pendingArtistFragment.onArtistSelected(artist);
                    }

                    pendingArtistFragment = null;
                    pendingSong = null;
                }
                break;

            case HIDDEN_FOLDER_LIST_CHANGED:
                //hidden folders changed, need update UI later
                hiddenFolderListChanged = true;
                break;

            default:
                break;
        }
    }

    protected void registerConnectivityReceiver() {
        try {
            // Any failure while registering is only logged.
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    protected void unregisterConnectivityReceiver() {
        try {
            // Unregistering a receiver that was never registered throws, so the failure is logged
            // and ignored.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /***
     * Reload data when network connected if need
     */
    protected final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Acts only when connectivity is back and the activity is resumed. It then refreshes the
        // visible page, and once the opening-ad step is complete it also preloads ads.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (appContext == null || intent == null) return;

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (UtilsLib.isNetworkConnect(appContext)) {
                    if (resumed) {
                        refreshCurrentFragment();
                        if (opaStatus == OPAStatus.COMPLETED) {
                            AdsHelper.preloadAds(appContext);
                        }
                    }
                }
            }
        }
    };

    /**
     * Switches to the songs tab without animation. If the adapter reports the songs tab missing,
     * it shows a message and calls the not-found hook instead.
     */
    public void openDefaultPage() {
        ViewPager pager = getPager();
        if (pager != null && pagerAdapter != null) {
            if (pagerAdapter.isSongsMissing()) {
                showMessage(getString(R.string.str_alert_song_hide));
                onShortcutItemNotFound();
                return;
            }
            pager.setCurrentItem(pagerAdapter.getSongsPosition(), false);
        }
    }

    /**
     * Maps the item's type to its detail fragment and adds it on the back stack without clearing
     * existing screens. Any other type is ignored.
     */
    protected void openShortcutFragment(Shortcutable item) {
        BaseFragment detailFragment;
        switch (item.getType()) {
            case E_ALBUM:
                detailFragment = AlbumDetailsFragment_New.newInstance((Album) item);
                break;

            case E_ARTIST:
                detailFragment = ArtistDetailsFragment_New.newInstance((Artist) item);
                break;

            case E_FOLDER:
                detailFragment = FolderDetailsFragment2.newInstance((Folder) item);
                break;

            case E_GENRE:
                detailFragment = GenreDetailsFragment_New.newInstance((Genre) item);
                break;

            case E_PLAYLIST:
                detailFragment = PlaylistDetailsFragment_New.newInstance((Playlist) item);
                break;

            default:
                return;
        }

        addDetailFragment(detailFragment);
    }
}
