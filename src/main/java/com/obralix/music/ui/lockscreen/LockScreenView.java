/*
 * Builds the lock screen music panel as a lifecycle-aware view. onCreate inflates the layout,
 * binds views through ButterKnife, fills them from the current song and registers a local receiver
 * for player broadcasts. Song data comes from PreferenceHelper and playback state from the static
 * MusicPlayer, refreshed when the service connects and on meta, play state, queue, repeat, shuffle
 * and favorite broadcasts. Button handlers call MusicPlayer and log FirebaseEvents, and a tap on
 * the background unlocks or opens the main activity. A 500 ms progress loop runs while audio
 * plays, and onDestroy tears down every binding, post, connection, subscription and receiver.
 */
package com.obralix.music.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.AppUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.OpenAppFromEv;
import com.obralix.music.firebase.events.screen_event.audio.LockScreenEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.utils.MusicUtils;

import io.reactivex.disposables.Disposable;
import analytics.FirebaseEvents;
import app.ui.lifecycle.BaseLifeCycleView;
import tabs.LocaleHelper;
import locale.LocaleManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Implements ServiceConnection so MusicPlayer.bindMusicService reports connect and disconnect back
 * to this view.
 */
public class LockScreenView extends BaseLifeCycleView implements ServiceConnection {

	@BindView(R.id.ll_control_music)
	LinearLayout llControlMusic;

	@BindView(R.id.msg_no_song)
	TextView msgNoSong;
	@BindView(R.id.tvMessage)
	TextView tvMessage;
	@BindView(R.id.iv_cover)
	ImageView ivCover;
	@BindView(R.id.tv_song_title)
	TextView tvSongTitle;
	@BindView(R.id.tv_author)
	TextView tvSongArtist;
	@BindView(R.id.startTime)
	TextView tvPosition;
	@BindView(R.id.pb_playing_song)
	ProgressBar pbPlayingSong;
	@BindView(R.id.endTime)
	TextView tvDuration;

	// Repeat all/One, Shuffle
	@BindView(R.id.bt_change_repeat_mode)
	AppCompatImageView btnChangeRepeatMode;

	@BindView(R.id.iv_play_mode)
	AppCompatImageView ivPlayMode;

	@BindView(R.id.iv_play)
	AppCompatImageView ivPlay;

	// Favorite
	@BindView(R.id.iv_favorite)
	AppCompatImageView ivFavorite;

	@BindView(R.id.fr_lock_screen)
	FrameLayout frLockScreen;

	private Unbinder unbinder;
	/**
	 * Stays null until the delayed bind posted by the constructor runs.
	 */
	private MusicPlayer.ServiceBinding musicConnection;

	/**
	 * Set only in onCreate, so anything that needs it must run after onCreate.
	 */
	private Context context;

	private View contentView;

	/**
	 * Both handlers use the no-argument constructor, so they post to the looper of the thread that
	 * constructed the view.
	 */
	private Handler progressHandler = new Handler();
	private Handler messageHandler = new Handler();

	private Song currentSong;

	private LockScreenListener unlockListener;

	private String placeholderText = "";
	/**
	 * Copied from the current song in updateSongInfo and used as the total when progressUpdater
	 * computes the bar value.
	 */
	private long songDuration;
	/**
	 * Each run shows the current position and progress, then reposts itself after 500 ms only
	 * while audio is playing, so the loop stops by itself on pause. For a position under 1000 it
	 * shows the default position string instead of a formatted time. The bar's max is set to 100
	 * in resetPlayerView, so the value from percentOf is read as a percent.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			int mPos = MusicPlayer.getPosition();
			if (mPos < 1000) {
				tvPosition.setText(R.string.str_default_position);
			} else {
				tvPosition.setText(MusicUtils.formatDuration(mPos));
			}
			pbPlayingSong.setProgress(MusicUtils.percentOf(mPos, songDuration));

			if (MusicPlayer.isPlayingAudio()) {
				progressHandler.postDelayed(this, 500);
			}
		}
	};

	private final Handler bindHandler = new Handler();

	/**
	 * unlockListener may be null, and every use of it checks for that.
	 */
	public LockScreenView(Context applicationContext, LockScreenListener unlockListener) {
		super(applicationContext);
		this.unlockListener = unlockListener;

		// Binding is posted 500 ms later on the constructing thread's looper. If the service
		// connects before onCreate, updateSongInfo skips the views because unbinder is still null.
		// onDestroy drops the post if it has not run yet.
		bindHandler.postDelayed(() -> bindMusicService(applicationContext), 500);
	}

	private void bindMusicService(Context applicationContext) {
		musicConnection = MusicPlayer.bindMusicService(applicationContext, this);
	}

	/**
	 * tvMessage is null once the views are unbound, and this runs 4 s after being posted on
	 * messageHandler, so the null check covers a destroyed view.
	 */
	private void hideLastSongMessage() {
		if (tvMessage != null) {
			tvMessage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same as hideLastSongMessage but posted with a 2 s delay from the previous-track handler.
	 */
	private void hideFirstSongMessage() {
		if (tvMessage != null) {
			tvMessage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The main activity is started with NEW_TASK because context is not an activity, and with
	 * CLEAR_TOP to reuse an existing instance. The START_FROM extra records the lock screen as the
	 * entry point, and the listener is then told to unlock.
	 */
	private void openAppFromLockScreen() {
		Intent start = new Intent(context, LocaleManager.getMainActivityClass());
		start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start.putExtra("START_FROM", OpenAppFromEv.LOCK_SCREEN.getWhere());
		context.startActivity(start);

		if (unlockListener != null) {
			unlockListener.onUnlock();
		}
	}

	@OnClick(R.id.fr_lock_screen)
	void onUnlockAndOpenApp() {
		// When the app is already in the foreground it only unlocks. Otherwise it posts to the
		// main looper to open the app, and that path also unlocks.
		if (AppUtils.isAppForeground()) {
			if (unlockListener != null) {
				unlockListener.onUnlock();
			}
		} else {
			new Handler(Looper.getMainLooper()).post(LockScreenView.this::openAppFromLockScreen);
		}
		FirebaseEvents.logClickEvent(LockScreenEv.UNLOCK_AND_OPEN_APP);
	}

	@OnClick(R.id.iv_favorite)
	void onFavorite() {
		// Before any song has loaded there is nothing to toggle, so the tap is ignored.
		if (currentSong == null) {
			return;
		}
		MusicUtils.toggleFavoriteWithUi(context, currentSong, ivFavorite, "lock_screen");
	}

	/**
	 * Views are filled only when a current song exists, the views are bound (unbinder is non-null)
	 * and the playing queue is non-empty. Otherwise they keep their previous state. If MusicPlayer
	 * reports the queue as restored, updateControlVisibility then decides between the no-song
	 * message and the controls. Any exception is printed and swallowed.
	 */
	private void updateSongInfo() {
		try {
			currentSong = PreferenceHelper.getCurrentSong(context);
			if (currentSong != null && unbinder != null && MusicPlayer.getPlayingQueue() != null && !MusicPlayer.getPlayingQueue()
					.isEmpty()) {
				songDuration = currentSong.duration;
				tvSongTitle.setText(currentSong.title);
				// Selecting the title lets a marquee-styled TextView scroll it.
				tvSongTitle.setSelected(true);
				tvSongArtist.setText(currentSong.artistName);
				tvDuration.setText(MusicUtils.formatDuration(songDuration));
				MusicUtils.loadSongCoverSimple(context, currentSong, ivCover);
				updatePlayButton();
				scheduleProgressUpdate();
				msgNoSong.setVisibility(View.GONE);
				llControlMusic.setVisibility(View.VISIBLE);
			}

			if (MusicPlayer.isQueueRestored()) {
				updateControlVisibility();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateRepeatAndShuffleIcons() {
		if (ivPlayMode != null) {
			ivPlayMode.setImageResource(MusicPlayer.getShuffleIcon());
		}
		if (btnChangeRepeatMode != null) {
			btnChangeRepeatMode.setImageResource(MusicPlayer.getRepeatIcon());
		}
	}

	@OnClick(R.id.iv_play_mode)
	void onSetShuffleMode() {
		MusicPlayer.toggleShuffle();
		updateRepeatAndShuffleIcons();
		String nameEvent = MusicPlayer.isShuffleOn() ? "shuffle_on" : "shuffle_off";
		FirebaseEvents.logPopupEvent("lock_screen", nameEvent, "");
	}

	@OnClick(R.id.bt_change_repeat_mode)
	void onSetRepeatMode() {
		MusicPlayer.toggleRepeat();
		updateRepeatAndShuffleIcons();
		// Only repeat values 0, 1 and 2 produce a log event, and any other value logs nothing.
		switch (MusicPlayer.getRepeatModeValue()) {
			case 0:
				FirebaseEvents.logPopupEvent("lock_screen", "repeat_off", "");
				break;
			case 1:
				FirebaseEvents.logPopupEvent("lock_screen", "repeat_all", "");
				break;
			case 2:
				FirebaseEvents.logPopupEvent("lock_screen", "repeat_one", "");
				break;
		}
	}

	/**
	 * Besides the play or pause icon, this also refreshes the repeat and shuffle icons and reloads
	 * the favorite state, so one call brings all control icons in line with the player.
	 */
	private void updatePlayButton() {
		if (MusicPlayer.isPlayingAudio()) {
			ivPlay.setImageResource(R.drawable.img_pause);
		} else {
			ivPlay.setImageResource(R.drawable.img_play);
		}
		updateRepeatAndShuffleIcons();
		bindFavoriteButton();
	}

	private Disposable favoriteDisposable;

	private void bindFavoriteButton() {
		// The previous subscription is disposed first, so a late result for an earlier song cannot
		// overwrite the icon for the current one.
		if (favoriteDisposable != null && !favoriteDisposable.isDisposed()) {
			favoriteDisposable.dispose();
		}

		if (currentSong != null && ivFavorite != null) {
			favoriteDisposable = MusicUtils.loadFavoriteState(context, currentSong, ivFavorite);
		}
	}

	/**
	 * Does nothing while the views are unbound. A null or empty queue shows the no-song message,
	 * and any other queue shows the controls.
	 */
	public void updateControlVisibility() {
		if (unbinder != null) {
			if (MusicPlayer.getPlayingQueue() == null || MusicPlayer.getPlayingQueue().isEmpty()) {
				msgNoSong.setVisibility(View.VISIBLE);
				llControlMusic.setVisibility(View.GONE);
			} else {
				msgNoSong.setVisibility(View.GONE);
				llControlMusic.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Both panels are hidden first, so if updateSongInfo finds no song and the queue is not
	 * restored, neither is shown. msgNoSong is used without a null check, so this must run only
	 * while the views are bound.
	 */
	public void resetPlayerView() {
		msgNoSong.setVisibility(View.GONE);
		llControlMusic.setVisibility(View.GONE);
		pbPlayingSong.setProgress(0);
		pbPlayingSong.setMax(100);
		updateSongInfo();
	}

	public void scheduleProgressUpdate() {
		if (progressHandler == null) {
			progressHandler = new Handler();
		}
		// Removing before posting keeps a single progress chain even when this is called
		// repeatedly.
		progressHandler.removeCallbacks(progressUpdater);
		progressHandler.postDelayed(progressUpdater, 500);
	}

	@OnClick(R.id.iv_play)
	void onPlay() {
		if (MusicPlayer.isPlayingAudio()) {
			MusicPlayer.pausePlayback();
			FirebaseEvents.logClickEvent(LockScreenEv.PAUSE);
		} else {
			MusicPlayer.play();
			FirebaseEvents.logClickEvent(LockScreenEv.PLAY);
		}
	}

	@OnClick(R.id.iv_prev)
	void onPlayPrevSong() {
		// When MusicPlayer.isQueueEmpty() is true and the repeat value is 0 or 3, this shows the
		// first-song message for 2 s instead of moving back. Pending hides are cleared first so
		// the new message gets the full delay.
		if (MusicPlayer.isQueueEmpty() && (MusicPlayer.getRepeatModeValue() == 3 || MusicPlayer.getRepeatModeValue() == 0)) {
			messageHandler.removeCallbacksAndMessages(null);
			tvMessage.setText(R.string.str_msg_first_song);
			tvMessage.setVisibility(View.VISIBLE);
			messageHandler.postDelayed(LockScreenView.this::hideFirstSongMessage, 2000);
		} else {
			MusicPlayer.rewindOrPrevious();
		}
		FirebaseEvents.logClickEvent(LockScreenEv.PREVIOUS);
	}

	@OnClick(R.id.iv_next)
	void onPlayNextSong() {
		// When on the last track with repeat value 0 or 3, this shows the last-song message for 4
		// s instead of skipping.
		if (MusicPlayer.isLastTrack() && (MusicPlayer.getRepeatModeValue() == 3 || MusicPlayer.getRepeatModeValue() == 0)) {
			messageHandler.removeCallbacksAndMessages(null);
			tvMessage.setText(R.string.str_msg_last_song);
			tvMessage.setVisibility(View.VISIBLE);
			messageHandler.postDelayed(LockScreenView.this::hideLastSongMessage, 4000);
		} else {
			MusicPlayer.skipToNext();
		}
		FirebaseEvents.logClickEvent(LockScreenEv.NEXT);
	}

	/**
	 * The receiverRegistered flag makes repeat calls no-ops. LocalBroadcastManager delivers only
	 * broadcasts sent inside this process.
	 */
	public void registerStateReceiver() {
		if (!receiverRegistered) {
			stateReceiver = new StateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.toh.mp3.music.player.playstatechanged");
			filter.addAction("com.toh.mp3.music.player.shufflemodechanged");
			filter.addAction("com.toh.mp3.music.player.repeatmodechanged");
			filter.addAction("com.toh.mp3.music.player.metachanged");
			filter.addAction("com.toh.mp3.music.player.queuechanged");
			filter.addAction("com.toh.mp3.music.player.queuechangedempty");
			filter.addAction("com.toh.mp3.music.player.mediastorechanged");
			filter.addAction("com.toh.mp3.music.player.playingchangedpos");
			filter.addAction("com.toh.mp3.music.player.favoritesstatechanged");
			LocalBroadcastManager.getInstance(context).registerReceiver(stateReceiver, filter);
			receiverRegistered = true;
		}
	}

	private StateReceiver stateReceiver;
	private boolean receiverRegistered;

	private class StateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Only five of the registered actions are handled, and the rest arrive and do nothing.
			// Queue changes refresh both the song info and the control visibility.
			switch (intent.getAction()) {
				case "com.toh.mp3.music.player.metachanged":
				case "com.toh.mp3.music.player.playstatechanged":
					updateSongInfo();
					break;
				case "com.toh.mp3.music.player.favoritesstatechanged":
					bindFavoriteButton();
					break;

				case "com.toh.mp3.music.player.repeatmodechanged":
				case "com.toh.mp3.music.player.shufflemodechanged":
					updateRepeatAndShuffleIcons();
					break;

				case "com.toh.mp3.music.player.queuechanged":
					updateSongInfo();
					updateControlVisibility();
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (unbinder != null) {
			unbinder.unbind();
		}
		bindHandler.removeCallbacksAndMessages(null);
		MusicPlayer.unbindFromService(musicConnection);
		if (progressHandler != null) {
			progressHandler.removeCallbacks(progressUpdater);
		}
		if (favoriteDisposable != null && !favoriteDisposable.isDisposed()) {
			favoriteDisposable.dispose();
		}
		if (receiverRegistered) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(stateReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onCreate() {
		context = getContext();
		// The locale is applied to the context before inflating so the layout picks up the chosen
		// language.
		LocaleHelper.applyLocale(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.view_lock_screen, null, false);
		unbinder = ButterKnife.bind(LockScreenView.this, contentView);
		addView(contentView);
		resetPlayerView();
		registerStateReceiver();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// This is the first point where the player state can be read, so the views are filled here
		// as well as in onCreate.
		updateSongInfo();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The progress loop is stopped because positions are no longer meaningful without the
		// service.
		if (progressHandler != null) {
			progressHandler.removeCallbacks(progressUpdater);
		}
	}

}
