/*
 * Hosts the full-screen player as a three-page pager, with queue at 0, song at 1 and lyrics at 2,
 * each tied to a tab of the same index. onCreate reads the launch intent, which can resume the
 * queue, shuffle everything, pick a song set by action code on an io thread, or look for newly
 * scanned audio. It then fixes the theme, builds the pager, and 50 ms later selects the starting
 * page and hides the spinner. Page changes, ad-container layout shifts and theme-change events all
 * go through the same refresh helpers. onDestroy undoes the layout listener, the pending handler
 * posts and the EventBus registration.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlayerEv;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlayerLyricEv;
import com.obralix.music.firebase.events.screen_event.audio.AudioPlayerQueueEv;
import com.obralix.music.helper.DialogHelper;
import com.obralix.music.helper.MediaScannerHelper;
import com.obralix.music.helper.MusicScanner;
import com.obralix.music.helper.RingtoneSetter;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.base.ChildScreenUtils;
import com.obralix.music.ui.base.EmptyStateView;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.base.Screen;
import com.obralix.music.ui.base.ScreenStack;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.player.player_theme_manager.PlayerThemeManagerActivity;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption;
import com.util.lib.billing.PremiumManager;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;
import ads.PlayerInterAdHelper;
import app.di.AppModule;
import app.playlist.action.AddToPlaylistHelper;
import app.songlist.SongMenuHelper;
import pager.PlayerPagerAdapter;
import player.callback.PlayerCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * First add @Code layoutChangeListener in onCreate
 * After remove @Code layoutChangeListener in onDestroy
 */
public class ActivityPlayerNew extends PlaybackActivity implements EmptyStateView, ScreenStack {
    @BindView(com.yalantis.ucrop.R.id.iv_main_bg)
    ImageView ivBg;
    @BindView(com.utility.R.id.container)
    ViewGroup mainContainer;
    @BindView(R.id.btn_close)
    AppCompatImageView btnClose;
    @BindView(R.id.btn_more)
    AppCompatImageView btnMore;
    @BindView(R.id.progress_bar)
    ProgressBar mLoading;
    @BindView(R.id.layout_toolbar)
    ViewGroup layoutToolbar;
    @BindView(R.id.native_ads_container)
    ViewGroup nativeAdsContainer;
    @BindView(R.id.pager_player)
    ViewPager pagerPlayer;
    /**
     * Listed in pager order (queue, song, lyrics), so setupPager and onPageSelected can index this
     * list directly with a page position from 0 to 2.
     */
    @BindViews({R.id.tab_queue, R.id.tab_song, R.id.tab_lyrics})
    List<View> tabs;
    @BindView(R.id.tab_queue)
    TextView tabQueue;
    @BindView(R.id.tab_song)
    TextView tabSong;
    @BindView(R.id.tab_lyrics)
    TextView tabLyrics;
    @BindView(R.id.tabLayout)
    ViewGroup tabLayout;
    @BindView(R.id.iv_check_lyric)
    ImageView ivCheckLyric;

    /**
     * Stays null until setupPager runs in onCreate; most methods that touch it check it for null
     * first.
     */
    private PlayerPagerAdapter pagerAdapter;
    /**
     * Created in onCreate; onActivityResult hands it only results for request code 10.
     */
    private RingtoneSetter activityResultHelper;
    /**
     * Read from preferences in onCreate and again on a CHANGE_PLAYER_THEME event. It decides the
     * tab and button backgrounds, where the pager sits, and which items the more menu offers.
     */
    private PlayerTheme playerTheme;
    /**
     * Filled on the first rescanNewSongs run and then reused. The stored list of new media is
     * cleared right after it is read, so a second read would return nothing.
     */
    private List<String> newMediaPaths;
    /**
     * Main-thread handler for every deferred UI step here. onDestroy removes all its callbacks, so
     * a posted page change or onPagerReady cannot run after the activity is gone.
     */
    private final Handler mainHandler4 = new Handler(Looper.getMainLooper());
    /**
     * Starting page index. Only onCreate writes it, from remote config and then from the launch
     * extra; later pager swipes do not update it.
     */
    private int currentPage = 1;
    public boolean isPlayerVisible;
    /**
     * Passed to MusicScanner by showMediaScanDialog. When the scan finishes it reruns
     * rescanNewSongs with false, which skips the path-count check, so this second lookup cannot
     * lead to another scan.
     */
    private final MusicScanner.ScanListener mediaScanListener = new MusicScanner.ScanListener() {
        @Override
        public void onScanStarted() {
            // Inside this anonymous class, this is the listener and not the activity; the
            // DialogHelper calls receive the listener.
            DialogHelper.applyNone(this);
        }

        @Override
        public void onSongListLoaded(List<Song> songs) {
        }

        @Override
        public void onSongsUpdated(List songs) {
            DialogHelper.applyItems(this, songs);
        }

        @Override
        public void onScanFinished(boolean notifyChange) {
            rescanNewSongs(false);
        }

        @Override
        public void onScanProgress(String path) {
            DialogHelper.applyText(this, path);
        }
    };
    /**
     * Set by onPrevious. addListener reads it to replay onPrevious to listeners that register
     * later.
     */
    boolean serviceConnected = false;
    /**
     * Set to this in onCreate before handleIntent runs, because handleIntent and the menu helpers
     * read it.
     */
    private Context activityContext;
    /**
     * Attached to the ad container only when ads may show. A move of the container's top edge by
     * more than 50 px refreshes the current page, so page margins follow the ad; for example, a
     * top going from 0 to 120 differs by 120 and triggers it, while a shift of 30 does not.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (Math.abs(oldTop - top) > 50) {
                refreshCurrentFragment();
            }
        }
    };
    /**
     * Created lazily by getScreens, so callers never get null. LinkedHashMap keeps the screens in
     * insertion order.
     */
    private LinkedHashMap<String, Screen> fragmentMap = null;

    @Override
    protected String getScreenName() {
        return "audio_player";
    }

    @Override
    public void onPlay2() {
        DebugLog.logd("onServiceDisconnected");
        super.onPlay2();
    }

    @Override
    protected boolean isAnalyticsEnabled() {
        return false;
    }

    /**
     * remove, push, getStackTag and peek all pass this activity to ChildScreenUtils;
     * notifyFragmentVisibility pushes the selected page through push.
     */
    @Override
    public void remove(Screen screen) {
        ChildScreenUtils.removeChildScreen(this, screen);
    }

    @Override
    public void push(Screen screen) {
        ChildScreenUtils.pushChildScreen(this, screen);
    }

    @Override
    public String getStackTag() {
        return ChildScreenUtils.getTopChildKey(this);
    }

    @Override
    public Screen peek() {
        return ChildScreenUtils.getCurrentChildScreen(this);
    }

    @Override
    public void onNext2() {
        finish();
    }

    /**
     * Acts only while the pager is on item 1 and the adapter already holds a lyrics fragment;
     * otherwise it does nothing.
     */
    public void refreshSongList() {
        if (pagerAdapter != null && pagerPlayer != null && pagerAdapter.getLyricsFragment() != null && pagerPlayer.getCurrentItem() == 1) {
            pagerAdapter.getLyricsFragment().showPendingSearchIfNeeded();
        }
    }

    /**
     * The flag is set after the superclass call. From then on, addListener replays onPrevious to
     * every new listener.
     */
    @Override
    public void onPrevious() {
        DebugLog.logd("onServiceConnected");
        super.onPrevious();
        serviceConnected = true;
    }

    @Override
    public LinkedHashMap<String, Screen> getScreens() {
        if (fragmentMap == null) {
            fragmentMap = new LinkedHashMap<>();
        }
        return fragmentMap;
    }

    /**
     * Show song page if Player screen having multiple pages
     */
    public void showSongPageIfNeeded() {
        // The song page is index 1, so at least two pages must exist. The page change is posted so
        // it runs after the current main-thread work.
        if (pagerPlayer != null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
            mainHandler4.post(this::showSongPage);
        }
    }

    /**
     * Show queue page if Player screen has any page
     */
    public void showQueuePageIfNeeded() {
        // The queue page is index 0, so one page is enough.
        if (pagerPlayer != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
            mainHandler4.post(this::showQueuePage);
        }
    }

    /**
     * Returns 0 when ads are off or the container is null, which it is after onDestroy. Before the
     * first layout pass the measured height is also 0.
     */
    public int getAdsHeight() {
        if (nativeAdsContainer != null && AdsUtils.shouldShowAds(this)) {
            return nativeAdsContainer.getMeasuredHeight();
        } else return 0;
    }

    /**
     * True once a native ad fills the ad container.
     */
    public boolean isAdsLoaded() {
        return getAdsHeight() > 0;
    }

    /**
     * Returns 0 before the toolbar has been laid out, as well as when the view is missing.
     */
    public int getToolbarHeight() {
        if (layoutToolbar == null) return 0;
        return layoutToolbar.getHeight();
    }

    @Override
    public boolean isEmpty2() {
        return true;
    }

    public void onSongShown() {
    }

    public void onQueueShown() {
    }

    public void onLyricsShown() {
    }

    /**
     * Opens the add-to-playlist flow for the song currently playing, using activityContext cast to
     * BaseActivity.
     */
    public void addToPlaylist(View v) {
        new AddToPlaylistHelper((BaseActivity) activityContext, compositeDisposable, getScreenName()).show(MusicPlayer.getCurrentSong());
    }

    /**
     * Compares the stored starting index with 1. It reads currentPage, not the pager's current
     * item.
     */
    public boolean isQueuePage() {
        return currentPage == 1;
    }

    /**
     * Runs from onResume. On large screens with ads allowed, the ad refresh is posted so it runs
     * after the resume pass.
     */
    @Override
    public void onUiResumed() {
        if (AbsMainActivity.isLargeScreen && AdsUtils.shouldShowAds(this)) {
            mainHandler4.post(this::refreshAds);
        }
    }

    /**
     * A listener added after onPrevious has already run still gets onPrevious, posted to the main
     * thread rather than called in place.
     */
    @Override
    public void addListener(PlayerCallback callback) {
        super.addListener(callback);
        if (serviceConnected && callback != null) {
            mainHandler4.post(callback::onPrevious);
        }
    }

    public void openThemeManager() {
        startActivity(new Intent(this, PlayerThemeManagerActivity.class));
    }

    /**
     * Only request code 10 goes on to the RingtoneSetter; every other result stops after the
     * superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (activityResultHelper != null)
                activityResultHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Closing goes through the back dispatcher, so the back callback from onCreate decides the
     * outcome: pop a fragment, show an interstitial, or finish. The click is logged after that.
     */
    @OnClick(R.id.btn_close)
    public void onButtonCloseClicked() {
        getOnBackPressedDispatcher().onBackPressed();
        FirebaseEvents.logClickEvent(AudioPlayerEv.PLAYER_BACK);
    }

    /**
     * On the queue page (item 0), the queue fragment's own menu opens and nothing else happens. On
     * other pages, a song menu is built for the current theme. For example, on API 23 and up,
     * THEME_4 gives ten items in this order: theme, blacklist, cover, playlist, sleep timer,
     * volume and speed, equalizer, ringtone, shape, delete. THEME_3 gives seven, without playlist,
     * sleep timer or shape.
     */
    @OnClick(R.id.btn_more)
    public void onButtonMoreClicked(View anchor) {
        switch (pagerPlayer.getCurrentItem()) {
            case 0:
                FirebaseEvents.logClickEvent(AudioPlayerQueueEv.MORE);
                break;
            case 1:
                FirebaseEvents.logPopupEvent("audio_player_song", "more", "");
                break;
            default:
                FirebaseEvents.logClickEvent(AudioPlayerLyricEv.MORE);
                break;
        }

        if (pagerPlayer.getCurrentItem() == 0) {
            if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                pagerAdapter.getQueueFragment().showMoreMenu();
            }
            return;
        }

        SongMenuHelper helper = new SongMenuHelper(this, compositeDisposable, getScreenName());

        List<BottomMenuItemOptionWithIconOption> items = new ArrayList<>();
        if (playerTheme == PlayerTheme.THEME_2) {
            items.add(helper.createAddToBlacklistItem(activityContext));
            items.add(helper.createChangeCoverItem(activityContext));
            // Volume and speed is offered only from API 23 (M) upward, in every theme branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                items.add(helper.createVolumeSpeedItem(activityContext));
            }
        } else if (playerTheme == PlayerTheme.THEME_3 ||
                playerTheme == PlayerTheme.THEME_4 || playerTheme == PlayerTheme.THEME_5) {
            items.add(helper.createChangeThemeItem(activityContext));
            items.add(helper.createAddToBlacklistItem(activityContext));
            items.add(helper.createChangeCoverItem(activityContext));

            if (playerTheme != PlayerTheme.THEME_3) { // HIDE "Add to playist", "Sleep timer" for theme 3
                items.add(helper.createAddToPlaylistItem(activityContext));
                items.add(helper.createSleepTimerItem(activityContext));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                items.add(helper.createVolumeSpeedItem(activityContext));
            }
            // Ids 102 and 100 created here are the ones onMoreMenuItemSelected maps to the
            // equalizer and shape-of-image screens.
            items.add(BottomMenuItemOptionWithIconOption.newInstance(102, getString(R.string.str_equalizer_menu), R.drawable._ic_player_equalizer));
        } else {
            items.add(helper.createChangeThemeItem(activityContext));
            items.add(helper.createAddToBlacklistItem(activityContext));
            items.add(helper.createChangeCoverItem(activityContext));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                items.add(helper.createVolumeSpeedItem(activityContext));
            }
        }

        // Ringtone and delete are added for every theme, with shape of image in between for all
        // themes except THEME_3.
        items.add(helper.createSetRingtoneItem(activityContext));
        if (playerTheme != PlayerTheme.THEME_3) {
            items.add(BottomMenuItemOptionWithIconOption.newInstance(100, getString(R.string.str_shape_of_img_txt), R.drawable._ic_player_shape_of_image));
        }
        items.add(helper.createDeleteItem(activityContext));

        Song currentSong = MusicPlayer.getCurrentSong();
        // The listener is set before the menu is shown, so each choice reaches
        // onMoreMenuItemSelected.
        helper.setMenuListener(this::onMoreMenuItemSelected);
        helper.showSongMenuWithItems(currentSong, items);
    }

    /**
     * Order matters here. Views are bound before handleIntent and updateTheme use them.
     * Non-premium users have their saved theme reset to DEFAULT before it is read. playerTheme
     * must be set before updatePagerLayout and applyTabTheme read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps register from running a second time; unregister in
        // onDestroy is the matching call.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        setContentView(R.layout.activity_player_new);
        this.activityContext = this;
        ButterKnife.bind(this);
        handleIntent();
        updateTheme(mainContainer);
        Intent intent = getIntent();
        // Opening with this extra looks for new songs with the count check on. The extra is then
        // removed, so later reads of this intent object no longer see it.
        if (intent != null && intent.hasExtra("action_open_new_audio_scanned")) {
            rescanNewSongs(true);
            intent.removeExtra("action_open_new_audio_scanned");
        }

        // The ad-layout listener is added only when ads may show; removeLayoutListener in
        // onDestroy detaches it.
        if (AdsUtils.shouldShowAds(this)) {
            addLayoutListener();
        }

        activityResultHelper = new RingtoneSetter(activityContext);

        if (!PremiumManager.Companion.getInstance(getContextRef()).isPremium())
            PreferenceHelper.setPlayerTheme(activityContext, PlayerTheme.DEFAULT);

        // Read after the possible reset above, so a non-premium user always ends up with DEFAULT
        // here.
        playerTheme = PreferenceHelper.getPlayerTheme(this);
        updatePagerLayout();

        // Make sure layout player toolbar will go to top
        layoutToolbar.bringToFront();
        applyTabTheme();

        // Starting page: 2 when the remote flag is on, else 1. A saved "position" takes priority.
        // Without saved state, EXTRA_QUEUE_PAGE_KEY can override it; for example, an extra of 0
        // opens on the queue.
        currentPage = AdsRemoteConfig.getInstance().isNotifyAlwaysEnabled() ? 2 : 1;
        if (savedInstanceState != null) {
            setupPager(savedInstanceState.getInt("position", currentPage));
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                currentPage = bundle.getInt("EXTRA_QUEUE_PAGE_KEY", currentPage);
            }
            setupPager(currentPage);
        }

        FirebaseEvents.logExtraEvent("app_screen_view", "playing_player_screen");

        tabQueue.setMaxLines(1);
        tabSong.setMaxLines(1);
        tabLyrics.setMaxLines(1);

        // PlayerInterAdHelper gets the chance to show its ad on open before the back handling is
        // set up.
        PlayerInterAdHelper.showWhenOpenPlayer(this);
        // If the fragment stack's top is a BaseFragment, back either pops it (when canGoBack is
        // false) or leaves it to that fragment; either way the activity stays open. Otherwise the
        // interstitial helper may take the press. Only when neither applies does the activity
        // finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (hasFragmentsInStack()) {
                    Fragment topFragment = FragmentUtils.getTopInStack(getSupportFragmentManager());
                    if (topFragment instanceof BaseFragment) {
                        if (!((BaseFragment) topFragment).canGoBack()) {
                            getSupportFragmentManager().popBackStack();
                        }
                        return;
                    }
                }

                if (PlayerInterAdHelper.showInterWhenOpenPlayer(ActivityPlayerNew.this)) {
                    return;
                }

                finish();
            }
        });
    }

    private boolean hasFragmentsInStack() {
        return !FragmentUtils.getAllFragmentsInStack(getSupportFragmentManager()).isEmpty();
    }

    /**
     * The listener is removed before the container is nulled, because removeLayoutListener needs
     * the container. Handler posts are cleared so no pending page or ad work runs later, and
     * unregister matches the register in onCreate.
     */
    @Override
    protected void onDestroy() {
        removeLayoutListener();

        if (mainHandler4 != null) mainHandler4.removeCallbacksAndMessages(null);

        nativeAdsContainer = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * setIntent comes first, so handleIntent reads the new intent and not the one that started the
     * activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    /**
     * If any restored fragment is a LyricsFragment, the bottom banner placeholder is hidden; the
     * loop stops at the first match.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LyricsFragment) {
                View adPlaceholder = findViewById(com.yalantis.ucrop.R.id.ll_banner_bottom);
                if (adPlaceholder != null) adPlaceholder.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onUiResumed();
    }

    /**
     * A theme change rereads the preference, restyles the tabs, moves the pager and makes the
     * adapter refresh its pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if (event == Event.CHANGE_PLAYER_THEME) {
            playerTheme = PreferenceHelper.getPlayerTheme(getContextRef());
            applyTabTheme();
            updatePagerLayout();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The pager position saved here is what onCreate reads back as "position".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", pagerPlayer.getCurrentItem());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void setLyricCheckVisible(boolean isShow) {
        if (ivCheckLyric != null) ivCheckLyric.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void rescanNewSongs(boolean needToCheck) {
        // Playback is paused before the lookup; onNewSongsLoaded and onScanError each either start
        // a new shuffled queue or call play.
        MusicPlayer.pausePlayback();
        showLoadingProgress();
        compositeDisposable.add(
                Single.create(new SingleOnSubscribe<Pair<List<Song>, Boolean>>() {
                    @Override
                    public void subscribe(SingleEmitter<Pair<List<Song>, Boolean>> emitter) {
                        // Runs only while the list is still null, so the stored new paths are read
                        // and cleared once per activity instance.
                        if (newMediaPaths == null) {
                            newMediaPaths = MediaScannerHelper.getNewMediaPaths(2);
                            MediaScannerHelper.clearAllNewMedia(getApplicationContext(), 2);
                        }

                        List<Song> songList = AppModule.getInstance().getDaoHelper().getAllSongWithoutTrash();
                        List<Song> newSongList = new ArrayList<>();
                        // A song counts as new when its data path is in the list; with no new
                        // paths, nothing is matched.
                        if (!newMediaPaths.isEmpty()) {
                            for (Song item : songList) {
                                if (newMediaPaths.contains(item.data)) {
                                    newSongList.add(item);
                                }
                            }
                        }

                        DebugLog.loge("New songs: " + newSongList.size() + ", newMediaPaths: " + newMediaPaths.size());
                        // Success when the check is off, when there are no new paths, or when
                        // every path matched a song. For example, with the check on, 3 paths and 2
                        // matched songs, the method emits the error whose message names
                        // MediaStore, and onScanError starts a rescan.
                        if (!needToCheck || newMediaPaths.isEmpty() || newMediaPaths.size() == newSongList.size()) {
                            // hasError stays true even if the fallback below fills the list, so
                            // the not-found toast is still shown.
                            boolean hasError = newSongList.isEmpty();
                            // When nothing new was found and the queue is empty, the full sorted
                            // library is used so something can still play.
                            if (newSongList.isEmpty() && MusicPlayer.getPlayingQueue().isEmpty()) {
                                newSongList.addAll(AppModule.getInstance().getDaoHelper().getSongList(PreferenceHelper
                                                .getSongSortBy(ActivityPlayerNew.this),
                                        PreferenceHelper.getSongSortAscending(ActivityPlayerNew.this)));
                            }
                            emitter.onSuccess(new Pair<>(newSongList, hasError));
                        } else {
                            emitter.onError(new RuntimeException("Must to rescan music in MediaStore and check again"));
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onNewSongsLoaded, e -> onScanError(needToCheck, e)));
    }

    /**
     * defaultPage must be 0, 1 or 2, because it indexes tabs. The adapter and listener are set
     * now, but selecting the page waits for onPagerReady, posted 50 ms later.
     */
    private void setupPager(int defaultPage) {
        tabs.get(defaultPage).setSelected(true);
        for (View v : tabs) {
            v.setOnClickListener(this::onTabClicked);
        }
        pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
        pagerPlayer.setAdapter(pagerAdapter);
        pagerPlayer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                clearTabSelection();
                updateTabEllipsize(position);
                tabs.get(position).setSelected(true);

                // Posted, so the lyrics fragment learns its visibility after the page change has
                // completed.
                mainHandler4.post(() -> notifyVisibility(position));

                // Landing on the queue updates its mini-player margin and scrolls to the current
                // song; landing on the song page checks the player.
                if (position == 0) {
                    if (pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
                        pagerAdapter.getQueueFragment().updateMiniPlayerMargin();
                        pagerAdapter.getQueueFragment().scrollToCurrentSongDelayed();
                    }
                }

                if (position == 1) {
                    if (pagerAdapter != null && pagerAdapter.getSongFragment() != null) {
                        pagerAdapter.getSongFragment().checkPlayerActivity();
                    }
                }

                if (position == 2) {
                    FirebaseEvents.logExtraEvent("playing_player_screen", "focus_tab_lyrics");
                } else if (position == 0) {
                    FirebaseEvents.logExtraEvent("playing_player_screen", "focus_tab_queue");
                } else if (position == 1) {
                    FirebaseEvents.logExtraEvent("playing_player_screen", "focus_tab_songs");
                }

                // Visibility is marked before the refresh, so the lyrics page is already visible
                // when its ads update.
                notifyFragmentVisibility();
                refreshCurrentFragment();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        mainHandler4.postDelayed(() -> onPagerReady(defaultPage), 50);

    }

    /**
     * pair.first holds the songs and pair.second the not-found flag. An empty list resumes the
     * current queue; otherwise the songs play shuffled from index 0. If the queue is still empty
     * afterwards, the activity closes.
     */
    private void onNewSongsLoaded(Pair pair) {
        hideLoadingProgress();
        if (((List) pair.first).isEmpty()) {
            MusicPlayer.play();
        } else {
            MusicPlayer.playAllShuffled(this, ((List) pair.first), 0, true);
        }
        if ((boolean) pair.second) {
            UtilsLib.showToast(this, getString(R.string.msg_error_new_media_scanner_not_found), Toast.LENGTH_LONG);
        }
        if (MusicPlayer.getPlayingQueue().isEmpty()) {
            finish();
        }
    }

    /**
     * Only the count-mismatch error from rescanNewSongs, seen with the check on, starts a media
     * scan; the spinner stays up until the rescan after that scan completes. Any other error hides
     * the spinner and resumes playback.
     */
    private void onScanError(boolean needToCheck, Throwable e) {
        DebugLog.loge(e.getCause());
        if (needToCheck && e.getMessage() != null && e.getMessage().contains("MediaStore")) {
            showMediaScanDialog();
        } else {
            hideLoadingProgress();
            MusicPlayer.play();
        }
    }

    private void showMediaScanDialog() {
        showLoadingProgress();
        MusicScanner musicScanner = new MusicScanner(this, compositeDisposable, mediaScanListener);
        musicScanner.reloadSongs(true);
    }

    private void showSongPage() {
        if (pagerPlayer != null) pagerPlayer.setCurrentItem(1);
    }

    private void showQueuePage() {
        if (pagerPlayer != null) pagerPlayer.setCurrentItem(0);
    }

    /**
     * Each tab is guarded by the pager's child-view count: lyrics needs more than 2 children, song
     * more than 1, queue more than 0. When the guard fails, the tab is still marked selected but
     * the page does not change.
     */
    private void onTabClicked(View tab) {
        clearTabSelection();
        tab.setSelected(true);
        if (tab.getId() == R.id.tab_lyrics && pagerPlayer.getChildCount() > 2) {
            pagerPlayer.setCurrentItem(2);
            FirebaseEvents.logClickEvent(AudioPlayerEv.PLAYER_LYRIC_TAB);
        } else if (tab.getId() == R.id.tab_song && pagerPlayer.getChildCount() > 1) {
            pagerPlayer.setCurrentItem(1);
            FirebaseEvents.logClickEvent(AudioPlayerEv.PLAYER_SONG_TAB);
        } else if (tab.getId() == R.id.tab_queue && pagerPlayer.getChildCount() > 0) {
            pagerPlayer.setCurrentItem(0);
            FirebaseEvents.logClickEvent(AudioPlayerEv.PLAYER_QUEUE_TAB);
        }
    }

    /**
     * Runs 50 ms after setupPager. An offscreen limit of 3 keeps all three pages alive; the jump
     * has no animation, and the spinner is hidden only when all four views and the adapter exist.
     */
    private void onPagerReady(int defaultPage) {
        if (pagerAdapter != null && pagerPlayer != null && mLoading != null) {
            pagerPlayer.setOffscreenPageLimit(3);
            pagerPlayer.setCurrentItem(defaultPage, false);

            notifyFragmentVisibility();
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 102 and 100 come from this class's own menu items; 15, 16 and 17 open the theme manager,
     * volume and speed, and the sleep timer. Any other id does nothing here.
     */
    private void onMoreMenuItemSelected(int menuItem) {
        if (menuItem == 102) {
            FirebaseEvents.logPopupEvent(getScreenName(), "equalizer", "popup_more");
            MusicUtils.openEqualizer(getContextRef());
        } else if (menuItem == 100) {
            ActivityShapeOfImage.start(this);
            FirebaseEvents.logPopupEvent(getScreenName(), "shape_of_image", "popup_more");
        } else if (menuItem == 15) {
            openThemeManager();
            FirebaseEvents.logPopupEvent(getScreenName(), "change_theme", "popup_more");
        } else if (menuItem == 16) {
            VolumeAndSpeedDialog.show(this, getScreenName());
            FirebaseEvents.logPopupEvent(getScreenName(), "volume_and_speed", "popup_more");
        } else if (menuItem == 17) {
            MusicUtils.showSleepTimer(ActivityPlayerNew.this, getScreenName());
            FirebaseEvents.logPopupEvent(getScreenName(), "timer", "popup_more");
        }
    }

    private void applyPagerLayoutParams(RelativeLayout.LayoutParams lp) {
        pagerPlayer.setLayoutParams(lp);
    }

    /**
     * Shows a banner when the remote flag is on, otherwise a native ad, in the same container.
     */
    private void refreshAds() {
        if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
            AdsModule.getInstance().showBannerAds(nativeAdsContainer);
        } else {
            AdsModule.getInstance().showNativeAds(nativeAdsContainer);
        }
    }

    /**
     * EXTRA_CONTINUE_PLAY_SONG returns early, so the shuffle and action-code extras are ignored
     * when it is set. A non-negative action code loads its songs on an io thread and plays them on
     * the main thread; errors are only logged.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        boolean continuePlay = intent.getBooleanExtra("EXTRA_CONTINUE_PLAY_SONG", false);
        if (continuePlay) {
            MusicPlayer.refreshNotification();
            return;
        }
        boolean shuffleAllAndPlay = intent.getBooleanExtra("EXTRA_SHUFFLE_ALL_AND_PLAY_SONG", false);
        if (shuffleAllAndPlay) {
            MusicPlayer.shuffleAllSongs(this.activityContext);
        }

        if (intent.hasExtra("EXTRA_ACTION_CODE")) {
            int actionCode = intent.getIntExtra("EXTRA_ACTION_CODE", -1);
            if (actionCode >= 0) {
                compositeDisposable.add(
                        Single.fromCallable(() -> loadSongsForAction(actionCode))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(songList -> playLoadedSongs(actionCode, songList), DebugLog::loge)
                );
            }
        }
    }

    /**
     * Opens the player with the continue flag, so handleIntent only refreshes the notification.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityPlayerNew.class);
        intent.putExtra("EXTRA_CONTINUE_PLAY_SONG", true);
        context.startActivity(intent);
    }

    /**
     * Runs on an io thread. Codes 2 and 4 take the top playlist or most-played songs. Codes 0, 1
     * and 3 filter the sorted library by the most-played song's artist, album or genre, or take
     * the whole library when there is no such song. Code 5 only waits for the queue. Any other
     * code, and any empty result except code 5, falls back to the whole sorted library.
     */
    private List loadSongsForAction(int actionCode) {
        List<Song> playSongList = new ArrayList<>();
        GreenDAOHelper daoHelper = AppModule.getInstance().getOrInitDaoHelper(this);
        List<Song> completeList;
        // EMPTY_SONG is compared by reference and marks that no most-played song is available.
        Song mostPlayedSong = daoHelper.getMostPlayedSong();

        switch (actionCode) {
            case 2:
                if (mostPlayedSong != Song.EMPTY_SONG) { // find one of most played playlist
                    List<Song> tmpSongList = findMostPlayedPlaylist(daoHelper);
                    if (tmpSongList != null && !tmpSongList.isEmpty()) {
                        playSongList = tmpSongList;
                    }
                }
                break;
            case 5: {
                MusicPlayer.refreshNotification();
                // wait needs this lock's monitor, hence the synchronized block. The wait lasts at
                // most 3000 ms, and an interruption returns the still-empty list.
                synchronized (MusicService.sQueueLock) {
                    try {
                        MusicService.sQueueLock.wait(3000);
                    } catch (Exception e) {
                        return playSongList;
                    }
                }
            }
            break;
            case 4: {
                List<Song> recent = daoHelper.getSongsMostPlayedNotRecent();
                if (!recent.isEmpty()) {
                    playSongList = new ArrayList<>(recent);
                }
            }
            break;
        }

        if (actionCode == 0 || actionCode == 1 || actionCode == 3) {
            List<Song> songList = daoHelper.getSongList(PreferenceHelper.getSongSortBy(this),
                    PreferenceHelper.getSongSortAscending(this));

            switch (actionCode) {
                case 0:
                    if (mostPlayedSong != Song.EMPTY_SONG) {
                        for (Song s : songList) {
                            if (TextUtils.equals(s.artistName, mostPlayedSong.artistName)) {
                                playSongList.add(s);
                            }
                        }
                    } else {
                        playSongList = new ArrayList<>(songList);
                    }
                    break;
                case 1:
                    if (mostPlayedSong != Song.EMPTY_SONG) {
                        for (Song s : songList) {
                            if (TextUtils.equals(s.albumName, mostPlayedSong.albumName)) {
                                playSongList.add(s);
                            }
                        }
                    } else {
                        playSongList = new ArrayList<>(songList);
                    }
                    break;
                case 3:
                    if (mostPlayedSong != Song.EMPTY_SONG) { // find the same genre
                        for (Song s : songList) {
                            if (TextUtils.equals(s.genreName, mostPlayedSong.genreName)) {
                                playSongList.add(s);
                            }
                        }
                    } else {
                        playSongList = new ArrayList<>(songList);
                    }
                    break;
            }
        }

        // Code 5 is left empty on purpose, so playLoadedSongs takes its queue-check branch instead
        // of playing the library.
        if (playSongList.isEmpty() && actionCode != 5) {
            completeList = daoHelper.getSongList(PreferenceHelper.getSongSortBy(this),
                    PreferenceHelper.getSongSortAscending(this));
            playSongList = new ArrayList<>(completeList);
        }

        return playSongList;
    }

    /**
     * Adds up the play counts of each playlist's available songs and keeps the highest. Because
     * the comparison is strictly greater, ties keep the earlier playlist: with A totalling 3+2=5
     * and B totalling 5, A wins. Returns null when the count map is empty or every total is 0.
     */
    private List<Song> findMostPlayedPlaylist(GreenDAOHelper daoHelper) {
        List<Song> playSongList = null;
        List<Playlist> playlists = daoHelper.getAllPlaylists();
        Map<Integer, Long> playCount = daoHelper.getPlayCountMap();
        if (!playCount.isEmpty()) {
            int maxPlayCount = 0;
            for (Playlist p : playlists) {
                List<Song> songInPlaylist = p.getAvailableSongList();
                int totalPlayCount = 0;
                for (Song s : songInPlaylist) {
                    if (playCount.containsKey(s.getCursorId())) {
                        Long value = playCount.get(s.getCursorId());
                        totalPlayCount = totalPlayCount + (value == null ? 0 : value.intValue());
                    }
                }
                if (totalPlayCount > maxPlayCount) {
                    maxPlayCount = totalPlayCount;
                    playSongList = songInPlaylist;
                }
            }
        }
        return playSongList;
    }

    /**
     * A non-empty list plays shuffled. For code 5, an empty list closes the activity only once the
     * queue has been restored and is still empty; for other codes, it shows a no-song toast and
     * closes.
     */
    private void playLoadedSongs(int actionCode, List songList) {
        if (!songList.isEmpty()) {
            MusicPlayer.playAllShuffled(ActivityPlayerNew.this, songList, 0, true);
        } else {
            if (actionCode == 5) {
                if (MusicPlayer.isQueueRestored() && MusicPlayer.getPlayingQueue().isEmpty()) {
                    finish();
                }
            } else {
                ToastUtils.showLong(R.string.str_s_no_song_to_play);
                finish();
            }
        }
    }

    /**
     * Tells the lyrics fragment whether the pager is on page 2.
     */
    private void notifyVisibility(int position) {
        if (pagerAdapter == null || pagerAdapter.getLyricsFragment() == null) return;
        pagerAdapter.getLyricsFragment().onPagerVisibilityChanged(position == 2);
    }

    /**
     * Marks exactly the fragment at the current index as visible and the others as hidden, then
     * pushes that page onto the screen stack.
     */
    private void notifyFragmentVisibility() {
        if (pagerPlayer != null && pagerAdapter != null) {
            int selectedPageIndex = pagerPlayer.getCurrentItem();
            List<BaseFragment> visibleFragments = pagerAdapter.getFragments();
            for (int i = 0; i < visibleFragments.size(); i++) {
                BaseFragment fragment = visibleFragments.get(i);
                if (fragment != null) {
                    fragment.setScreenVisible(i == selectedPageIndex);
                }
            }
            BaseFragment screen = null;
            // getItem failures are ignored; screen stays null and push() is skipped.
            try {
                screen = (BaseFragment) pagerAdapter.getItem(selectedPageIndex);
            } catch (Exception ignored) {
            }
            if (screen != null) {
                push(screen);
            }
        }
    }

    private void addLayoutListener() {
        if (nativeAdsContainer != null)
            nativeAdsContainer.addOnLayoutChangeListener(layoutChangeListener);
    }

    private void removeLayoutListener() {
        if (nativeAdsContainer != null)
            nativeAdsContainer.removeOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * The queue's mini-player margin is updated on every page. In addition, the song page syncs
     * its avatar animation, and the lyrics page is marked visible and updates its ads.
     */
    private void refreshCurrentFragment() {
        if (pagerPlayer == null) return;
        int currentPosition = pagerPlayer.getCurrentItem();
        if (pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
            pagerAdapter.getQueueFragment().updateMiniPlayerMargin();
        }
        if (currentPosition == 1) {
            if (pagerAdapter != null && pagerAdapter.getSongFragment() != null) {
                pagerAdapter.getSongFragment().syncAvatarAnimation();
            }
        } else if (currentPosition == 2) {
            if (pagerAdapter != null && pagerAdapter.getLyricsFragment() != null) {
                pagerAdapter.getLyricsFragment().setScreenVisible(true);
                pagerAdapter.getLyricsFragment().updateAdsVisibility();
            }
        }
    }

    private void clearTabSelection() {
        for (View v : tabs) {
            v.setSelected(false);
        }
    }

    /**
     * The selected tab scrolls its title; the other two end in an ellipsis. Any position above 1
     * is treated as the lyrics tab.
     */
    private void updateTabEllipsize(int position) {
        if (position == 0) {
            setMarqueeText(tabQueue);
            tabSong.setEllipsize(TextUtils.TruncateAt.END);
            tabLyrics.setEllipsize(TextUtils.TruncateAt.END);
        } else if (position == 1) {
            tabQueue.setEllipsize(TextUtils.TruncateAt.END);
            setMarqueeText(tabSong);
            tabLyrics.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            tabQueue.setEllipsize(TextUtils.TruncateAt.END);
            tabSong.setEllipsize(TextUtils.TruncateAt.END);
            setMarqueeText(tabLyrics);
        }
    }

    /**
     * A marquee only runs on a single-line TextView; a repeat limit of -1 makes it repeat forever.
     */
    private void setMarqueeText(TextView tView) {
        tView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tView.setSingleLine(true);
        tView.setMarqueeRepeatLimit(-1);
    }

    /**
     * THEME_3 uses its own drawables. Every other theme resolves the borderless ripple from the
     * current theme and applies it to the tab bar and both buttons.
     */
    private void applyTabTheme() {

        if (playerTheme == PlayerTheme.THEME_3) {
            tabLayout.setBackground(ContextCompat.getDrawable(getContextRef(), R.drawable.bg_player_playing_tab_layout));
            btnClose.setBackground(ContextCompat.getDrawable(getContextRef(), R.drawable.bg_player_playing_button));
            btnMore.setBackground(ContextCompat.getDrawable(getContextRef(), R.drawable.bg_player_playing_button));
        } else {
            TypedValue outValue = new TypedValue();
            getContextRef().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
            tabLayout.setBackgroundResource(outValue.resourceId);
            btnClose.setBackgroundResource(outValue.resourceId);
            btnMore.setBackgroundResource(outValue.resourceId);
        }
    }

    /**
     * For THEME_3 the pager is pinned to the top under the toolbar, which onCreate brings to the
     * front. Otherwise it sits below the toolbar. Each branch removes the other rule, so only one
     * vertical rule stays in place.
     */
    private void updatePagerLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pagerPlayer.getLayoutParams();
        if (playerTheme == PlayerTheme.THEME_3) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.removeRule(RelativeLayout.BELOW);
        } else {
            lp.addRule(RelativeLayout.BELOW, layoutToolbar.getId());
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        // The modified params are set again through a post, so setLayoutParams runs on a later
        // main-thread pass and requests a new layout.
        pagerPlayer.post(() -> applyPagerLayoutParams(lp));
    }
}
