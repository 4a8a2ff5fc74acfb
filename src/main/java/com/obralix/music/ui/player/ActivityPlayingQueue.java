/*
 * Shows and edits the current playback queue: a list of the player's queued songs with an
 * ItemTouchHelper attached, a count-and-duration header, shuffle and repeat toggles, a more menu,
 * an add-songs action, an optional mini player and an ad banner. onCreate binds the views with
 * ButterKnife, builds the adapter and icons, applies the theme and registers on the default
 * EventBus. After that, playback callbacks inherited from PlaybackActivity and bus events funnel
 * into reloadQueue. reloadQueue copies MusicPlayer's queue into the activity's songs list and
 * refreshes the list, empty state, header, icons and mini player. Clicks call MusicPlayer static
 * methods and log analytics events under this screen's name, while child screens kept in
 * itemsByKey are handled through ChildScreenUtils.
 */
package com.obralix.music.ui.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.playlist.action.NewPlaylistDialog;

import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioActivityPlayerQueueEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.base.Screen;
import com.obralix.music.ui.base.ChildScreenUtils;
import com.obralix.music.ui.base.ScreenStack;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.main.MiniPlayerView;
import com.obralix.music.ui.playlist.addsong.AddAudioBookActivity;
import com.obralix.music.ui.playlist.addsong.AddSongType;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption;
import com.utility.DebugLog;

import app.events.EventEnvelope;
import app.songlist.ItemMoveCallback;
import app.songlist.SongActionHelper;
import app.songlist.SongItemListener;
import app.songlist.SongMenuHelper;
import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;
import bottomsheet.BottomMenuDialogFactory;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives row callbacks through SongItemListener (the activity passes itself to the adapter) and
 * hosts child screens through ScreenStack.
 */
public class ActivityPlayingQueue extends PlaybackActivity
	implements SongItemListener, ScreenStack {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_playing_songs)
    RecyclerView rvPlayingSongs;
    @BindView(R.id.ll_content)
    ViewGroup layoutContent;
	@BindView(com.utility.R.id.container)
	ViewGroup mainContainer;
    @BindView(R.id.iv_play_queue_more)
    View ivQueueMore;
    @BindView(R.id.ll_no_song)
    View llNoSong;
    @BindView(R.id.fr_player_controls)
    FrameLayout frPlayerControls;
    @BindView(R.id.tv_queue_size)
    TextView tvQueueSize;

    @BindView(R.id.bt_change_repeat_mode)
    AppCompatImageView btnRepeat;
    @BindView(R.id.ib_shuffle)
    AppCompatImageView btnShuffle;

    /**
     * Set to this in onCreate before setupViews runs, because updateQueueSize reads its strings
     * through it and would fail on null.
     */
    private Context context;
    private MiniPlayerView miniPlayerView;
    private PlayingQueueAdapter queueAdapter;

	/**
	 * Holds the queue as last loaded from MusicPlayer; its size drives the header text and empty
	 * state, and it is the list handed to the adapter and saved as a playlist.
	 */
	private List<Song> songs = new ArrayList<>();
	/**
	 * Created lazily on the first song more-click and disposed in onDestroy.
	 */
	private CompositeDisposable disposables;
	private SongMenuHelper songMenuPresenter;
	/**
	 * Bound to the looper of the thread that creates the activity; pending ad loads and the
	 * delayed mini-player setup are removed from it in onDestroy.
	 */
	private Handler handler = new Handler(Looper.myLooper());

    /**
     * Set when the launching intent carries a FROM_PLAYER_ACT extra; onBackOrOpenPlayer uses it to
     * choose between going back and starting the player screen.
     */
    private boolean openedFromPlayer = false;

    /**
     * Insertion-ordered store behind getScreens(); isAnalyticsEnabled() returns true only while it
     * is empty.
     */
    final LinkedHashMap<String, Screen> itemsByKey = new LinkedHashMap<>();

    /**
     * Called once from onCreate after binding; creates the adapter and paints the header and
     * toggle icons from the songs list and MusicPlayer state.
     */
    private void setupViews() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(this::onToolbarBackClick);
        }
        setupAdapter();
        updateQueueSize();
        updateShuffleIcon();
        updateRepeatIcon();
    }

    @OnClick(R.id.iv_add_songs)
    void onAddSongsClicked() {
        openAddSongs();
        FirebaseEvents.logClickEvent(AudioActivityPlayerQueueEv.ADD);
    }

    @OnClick(R.id.iv_play_queue_more)
    void onMoreQueueClick() {
        // The ids 1, 2 and 3 given here are the values onMoreMenuOptionSelected switches on; the
        // leading line option carries no id.
        List list = Arrays.asList(
                BottomMenuLineOption.newInstance().setMarginBottom(16),
                BottomMenuItemOptionWithIconOption.newInstance(1, getString(R.string.str_save_as_new_playlist), R.drawable._ic_save_white),
                BottomMenuItemOptionWithIconOption.newInstance(2, getString(R.string.str_add_song_to_queue), R.drawable._ic_all_add_white),
                BottomMenuItemOptionWithIconOption.newInstance(3, getString(R.string.str_clear_queue), R.drawable._ic_all_delete_white)
        );
        BottomMenuDialogFactory.createForActivity(this,
                new BottomMenuOptions.BottomMenuOptionsBuilder()
        .setTitle(R.string.more)
				.setBottomMenuItems(list)
                .setSingleSelectItemCallback(this::onMoreMenuOptionSelected)
				.build());
        FirebaseEvents.logClickEvent(AudioActivityPlayerQueueEv.MORE);
    }

    private void onToolbarBackClick(View view) {
        onBackPressed();
        FirebaseEvents.logPopupEvent("audio_activity_player_queue", "back", "");
    }

    private void onMoreMenuOptionSelected(View childView,
                                          Dialog bottomMenuSheetDialog,
                                          BottomMenuItemOption itemClicked,
                                          List selectedItemValues) {
        // A null selection returns without dismissing the sheet.
        if (selectedItemValues == null) {
            return;
        }
        // Only the first selected value is read; for example, choosing the clear-queue row yields
        // 3 and resets the player.
        int itemSelected = (Integer) selectedItemValues.get(0);
		switch (itemSelected) {
			case 1: {
				savePlaylistFromQueue();
				FirebaseEvents.logPopupEvent(getScreenName(), "save_as_new_playlist", "popup_more");
				break;
			}
			case 2: {
				openAddSongs();
				FirebaseEvents.logPopupEvent(getScreenName(), "add_to_queue", "popup_more");
				break;
			}
			case 3: {
				MusicPlayer.resetPlayer();
				FirebaseEvents.logPopupEvent(getScreenName(), "clear", "popup_more");
				break;
			}
		}
        // Reached for any non-null selection, including values outside 1 to 3, so the sheet always
        // closes after a choice.
        bottomMenuSheetDialog.dismiss();
    }

    @OnClick(R.id.ib_shuffle)
    void onShuffleClick() {
        MusicPlayer.toggleShuffle();
        updateShuffleIcon();
        // The event name is chosen after toggling, so it records the new shuffle state.
        FirebaseEvents.logPopupEvent(getScreenName(), MusicPlayer.isShuffleOn() ? "shuffle_on" : "shuffle_off", "");
	}

    @OnClick(R.id.bt_change_repeat_mode)
    void onRepeatClick() {
        MusicPlayer.toggleRepeat();
        updateRepeatIcon();
        // Mode values 0, 1 and 2 are logged as off, all and one; any other value logs nothing.
        switch (MusicPlayer.getRepeatModeValue()) {
            case 0: {
                FirebaseEvents.logPopupEvent(getScreenName(), "repeat_off", "");
                break;
            }
            case 1: {
                FirebaseEvents.logPopupEvent(getScreenName(), "repeat_all", "");
                break;
            }
            case 2: {
                FirebaseEvents.logPopupEvent(getScreenName(), "repeat_one", "");
                break;
            }
        }
    }

    private void loadAds() {
        // The remote-config flag picks the banner slot: the top container when the flag is set,
        // the bottom container otherwise.
        if (AdsRemoteConfig.Companion.getInstance().isDisabledFeatureTwo()) {
            AdsModule.getInstance().showBannerTop((ViewGroup) findViewById(R.id.fr_ad_top_container));
        } else {
            AdsModule.getInstance().showBannerBottom((ViewGroup) findViewById(R.id.ll_ads_container));
        }
    }

    private void refreshQueueList() {
        if (rvPlayingSongs != null && queueAdapter != null) {
            queueAdapter.notifyDataSetChanged();
        }
    }

    private void applyTheme2() {
        updateTheme(mainContainer);
    }

    private void updateQueueSize() {
        if (tvQueueSize != null) {
            // The plural label is used only above one song, so both 0 and 1 songs take the
            // singular string.
            String strSong = songs.size() > 1 ? context.getString(R.string.str_tab_song_title)
                : context.getString(R.string.str_song);
            String queueSizeStr = songs.size() + " " + strSong;
            // The total duration is added only for queues under 500 songs; e.g. 3 songs give the
            // count, label and bracketed time, while 600 songs skip the summing loop and show
            // count and label only.
            if (songs.size() < 500) {
                long duration = 0L;
                for (Song s : songs) {
                    // Entries whose duration equals 9999999 are left out of the sum; with
                    // durations 200000, 9999999 and 100000 the total passed to formatDuration is
                    // 300000.
                    if (s.duration != 9999999L) {
                        duration += s.duration;
                    }
                }
                String timeStr = MusicUtils.formatDuration(duration);
                queueSizeStr = queueSizeStr + " [" + timeStr + "]";
            }
            tvQueueSize.setText(queueSizeStr);
        }
    }

    private void setupAdapter() {
        // Guarded so that repeated calls from setupViews and reloadQueue create the adapter and
        // touch helper only once, and not at all before the list view is bound.
        if (queueAdapter == null && rvPlayingSongs != null) {
            if (songs == null) {
                songs = new ArrayList<>();
            }
            queueAdapter = new PlayingQueueAdapter(this, songs, this);

            RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
            rvPlayingSongs.setLayoutManager(layoutManager);
            rvPlayingSongs.setAdapter(queueAdapter);

            // The touch helper gets an ItemMoveCallback built on queueAdapter, is handed to the
            // adapter, and is then attached to the list view.
            ItemMoveCallback callback = new ItemMoveCallback(queueAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            queueAdapter.setItemTouchHelper(touchHelper);

            touchHelper.attachToRecyclerView(rvPlayingSongs);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set and ButterKnife bound before setupViews, which reads the bound
        // views.
        setContentView(R.layout.activity_playing_queue_new);
        ButterKnife.bind(this);
        context = this;

        Intent intent = getIntent();
        // Only the presence of the key matters, not its value.
        if (intent != null && intent.getExtras() != null
            && intent.getExtras().containsKey("FROM_PLAYER_ACT")){
            openedFromPlayer = true;
        }

        setupViews();
        applyTheme2();
        // The isRegistered check avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

        FirebaseEvents.logExtraEvent("app_screen_view", "playing_queue_screen");
	}

    @Override
    protected void onResume() {
        super.onResume();
        loadAdsIfResumed();
    }

    @Override
    protected String getScreenName() {
        return "audio_activity_player_queue";
    }

    @Override
    public void onPlay2() {
        super.onPlay2();

        // The mini player is hidden and unhooked from playback callbacks here; onPrevious may
        // later create it again.
        if (miniPlayerView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            miniPlayerView.setVisibility(View.GONE);
            removeListener(miniPlayerView);
        }
        reloadQueue(true);
    }

    private void loadAdsIfResumed() {
        // The banner load is posted to the handler rather than run inline, so onDestroy can still
        // remove it while it is pending.
        if (!AdsUtils.shouldShowAds(this)) {
            return;
        }
        handler.post(this::loadAds);
    }

    private void reloadQueue(boolean needScrollToCurrentSong) {
        setupAdapter();
        // When the adapter's row count differs from the player's queue, the adapter replaces its
        // songs; with equal counts the songs list is refilled in place and the list redrawn; e.g.
        // a queue of 12 against 10 rows takes the first branch, 10 against 10 the second.
        if (queueAdapter != null
                && queueAdapter.getItemCount() != MusicPlayer.getPlayingQueue().size()) {
            queueAdapter.replaceSongs(MusicPlayer.getPlayingQueue());
        } else {
            songs.clear();
            songs.addAll(MusicPlayer.getPlayingQueue());
            refreshQueueList();
        }
        if (needScrollToCurrentSong && rvPlayingSongs != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvPlayingSongs.getLayoutManager();
            if (layoutManager != null) {
                int pos = MusicPlayer.getQueuePosition();
                // Scrolls the current song to the top when the last visible row is at or before it
                // or the first visible row is at or after it; e.g. position 10 with rows 3 to 9
                // visible scrolls, rows 5 to 15 visible does not, and position 0 never scrolls
                // here.
                if (pos > 0 && (layoutManager.findLastVisibleItemPosition() < pos + 1
                        || layoutManager.findFirstVisibleItemPosition() > pos - 1)) {
                    layoutManager.scrollToPositionWithOffset(pos, 0);
                }
            }
        }
        // Header, empty state and icons are refreshed after the list so they reflect the reloaded
        // songs.
        updateEmptyState();
        updateQueueSize();
        updateShuffleIcon();
        updateRepeatIcon();
        if (miniPlayerView != null) {
            miniPlayerView.refreshVisibility();
        }
    }

	private void openAddSongs() {
		// Opens the add-songs screen with no target item and the PLAYING_QUEUE type.
		AddAudioBookActivity.start(context, null, AddSongType.PLAYING_QUEUE);
	}

    private void setupMiniPlayer() {
        // Created at most once and only when the controls frame is bound; it is registered as a
        // playback listener so it follows later player callbacks.
        if (miniPlayerView == null && frPlayerControls != null) {
            miniPlayerView = new MiniPlayerView(context);
            miniPlayerView.visible = true;
            frPlayerControls.addView(miniPlayerView);
            miniPlayerView.hideQueueControls();
            miniPlayerView.refreshVisibility();

            addListener(miniPlayerView);
		}
	}

    private void updateEmptyState() {
        if (llNoSong != null && rvPlayingSongs != null) {
			// A null songs list changes nothing; an empty one swaps in the no-song view, otherwise
			// the list is shown and the placeholder hidden.
			if (songs != null) {
				if (songs.size() == 0) {
                    llNoSong.setVisibility(View.VISIBLE);
                    rvPlayingSongs.setVisibility(View.GONE);
                } else {
                    if (!rvPlayingSongs.isShown()) {
                        rvPlayingSongs.setVisibility(View.VISIBLE);
					}

                    llNoSong.setVisibility(View.GONE);
				}
			}
		}
	}

    private void updateRepeatIcon() {
        if (btnRepeat != null) {
            // The icon resource comes from MusicPlayer, so it matches the mode after any toggle.
            btnRepeat.setImageResource(MusicPlayer.getRepeatIcon());
        }
    }

    private void updateShuffleIcon() {
        if (btnShuffle != null) {
            btnShuffle.setImageResource(MusicPlayer.getShuffleIcon());
        }
    }

    /**
     * A long press hands the song and its position to SongActionHelper.
     */
    @Override
    public void onItemLongClick(Song song, int position) {
        SongActionHelper.onSongAction(this, song, position);
    }

	/**
	 * No action is taken on selection count changes.
	 */
	@Override
	public void onSelectionCountChanged(int selectionCount) {

    }

	@Override
	public void onSelectionChanged() {
        // Logs a drag_item event on every selection change.
        SongActionHelper.notifySelectionChanged(this);
        FirebaseEvents.logPopupEvent(getScreenName(), "drag_item", "");
    }

	@Override
	public void onCheckedChanged2(boolean isChecked) {
        SongActionHelper.setAllSelected(this, isChecked);
    }

	@Override
	public void onItemClick(Song item, int position) {
        // Set current playing song
        MusicPlayer.playSongAt(position);
        FirebaseEvents.logPopupEvent(getScreenName(), "item_clicked", "");
    }

	@Override
	public void onItemMoreClick(View anchor, Song song, int position) {
        // The helper and its disposables are built on first use and reused for later menus.
        if (songMenuPresenter == null) {
            if (disposables == null) {
                disposables = new CompositeDisposable();
            }
            songMenuPresenter = new SongMenuHelper(this, disposables, getScreenName());
        }
        songMenuPresenter.showQueueSongMenu(song);

        FirebaseEvents.logPopupEvent(getScreenName(), "item_more", "");
    }

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing transition uses no enter animation and the platform
        // fade-out as exit.
        overridePendingTransition(0, android.R.anim.fade_out);
	}

	@Override
    public void onPause2() {
        super.onPause2();
		// Reloads without scrolling so the current scroll position is kept.
		reloadQueue(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (miniPlayerView != null) {
            miniPlayerView.onConfigurationChanged(newConfig);
        }
	}

	@Override
    public void onSeekStart() {
        super.onSeekStart();

        // Refreshes the adapter straight from MusicPlayer's queue, then shows the mini player only
        // when the activity's songs list is non-empty.
        if (queueAdapter != null) {
            queueAdapter.replaceSongs(MusicPlayer.getPlayingQueue());
            updateQueueSize();
        }
        if (miniPlayerView != null) {
            if (songs != null && !songs.isEmpty()) {
				miniPlayerView.setVisibility(View.VISIBLE);
			} else {
				miniPlayerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
    public void onStop2() {
		super.onStop2();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventEnvelope event) {
        Event evType = event.getEvent();
		// FOCUS_CURRENT_SONG uses the same scroll rule as reloadQueue but also accepts position 0;
		// SONG_LIST_CHANGED reloads without scrolling.
		if (evType == Event.FOCUS_CURRENT_SONG) {
			if (rvPlayingSongs != null) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) rvPlayingSongs.getLayoutManager();
                if (layoutManager != null) {
                    int pos = MusicPlayer.getQueuePosition();
                    if (pos >= 0 && (layoutManager.findLastVisibleItemPosition() < pos + 1
                        || layoutManager.findFirstVisibleItemPosition() > pos - 1)) {
                        layoutManager.scrollToPositionWithOffset(pos, 0);
                    }
                }
			}
		} else if (evType == Event.SONG_LIST_CHANGED) {
			reloadQueue(false);
		}
	}

	/**
	 * Seek end, repeat and completion all reload the queue without scrolling.
	 */
	@Override
	public void onSeekEnd() {
		reloadQueue(false);
	}

	@Override
    public void onRepeat() {
		reloadQueue(false);
	}
	
    @Override
	public void onComplete() {
		reloadQueue(false);
	}

	@Override
	public void onResume2() {
        super.onResume2();
        reloadQueue(true);
	}

	@Override
	public void onPrevious() {
        super.onPrevious();
        reloadQueue(true);
        // The mini player is created 250 ms after the reload through the handler; the post is
        // dropped if onDestroy runs first.
        handler.postDelayed(this::setupMiniPlayer, 250L);
	}

	@Override
    public void onNext2() {
        super.onNext2();
        // Hides the mini player before closing this screen.
        if (miniPlayerView != null) {
            miniPlayerView.setVisibility(View.GONE);
        }
        finish();
    }

    @Override
    public void onDestroy() {
		// Unregisters, drops pending handler posts and disposes subscriptions before the base
		// teardown, so none of them reaches a destroyed activity.
		EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (disposables != null) {
			disposables.dispose();
		}
        super.onDestroy();
	}

	void savePlaylistFromQueue() {
        NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog(this, disposables, getScreenName());
        // Saves the songs list as last reloaded, through NewPlaylistDialog.
        newPlaylistDialog.savePlaylistQueue(songs, "pqa3");
	}

	@Override
	protected void onStop() {
		super.onStop();
        if (rvPlayingSongs != null) {
			// Halts any fling still in progress when the activity stops.
			rvPlayingSongs.stopScroll();
		}
	}

    @Override
    protected boolean isAnalyticsEnabled() {
        // Analytics run only while no child screen is stacked.
        return getScreens().isEmpty();
    }

    @Override
    public LinkedHashMap<String, Screen> getScreens() {
        return itemsByKey;
    }

    @Override
    public String getStackTag() {
        return ChildScreenUtils.getTopChildKey(this);
    }

    public void onBackOrOpenPlayer() {
        // Goes back when launched from the player; otherwise starts the player with FROM_QUEUE_ACT
        // set to 1 and finishes this activity.
        if (openedFromPlayer) {
            onBackPressed();
        } else {
            Intent intent = new Intent(context, ActivityPlayerNew.class);
            intent.putExtra("FROM_QUEUE_ACT", 1);
            context.startActivity(intent);
            finish();
        }
    }

    @Override
    public Screen peek() {
        return ChildScreenUtils.getCurrentChildScreen(this);
    }

    @Override
    public void remove(Screen screen) {
        ChildScreenUtils.removeChildScreen(this, screen);

        // After a removal empties the stack, the screen's analytics tracker is started again.
        if (isAnalyticsEnabled()) {
            getAnalyticsTracker().start();
        }
    }

    @Override
    public void push(Screen screen) {
        ChildScreenUtils.pushChildScreen(this, screen);
    }

    @Override
    public boolean isEmpty2() {
        return ChildScreenUtils.isCurrentChildScreen(this);
    }
}
