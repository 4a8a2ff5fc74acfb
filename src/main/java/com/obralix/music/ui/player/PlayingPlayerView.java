/*
 * A now-playing control bar built as a lifecycle view. It inflates its layout in onCreate, binds
 * buttons through ButterKnife, and sends each click to a static MusicPlayer call. Each click also
 * logs an analytics event tagged with screenName. Play, shuffle and repeat icons are redrawn from
 * MusicPlayer state at four points: on first attach, on lifecycle resume and stop, on repeat and
 * complete callbacks, and on every MediaEvent. MediaEvents arrive through EventBus while the view
 * is attached. onCreate must run before any icon refresh, because ibPlay is bound there and is
 * used without a null check.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.toh.mp3.music.player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.utils.MusicUtils;

import app.events.MediaEvent;

import analytics.FirebaseEvents;

import app.ui.lifecycle.BaseLifeCycleView;

import player.callback.PlayerCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingPlayerView extends BaseLifeCycleView implements PlayerCallback {
	@BindView(R.id.ib_play)
	ImageView ibPlay;
	@BindView(R.id.ib_shuffle)
	ImageView ibShuffle;
	@BindView(R.id.bt_change_repeat_mode)
	ImageView btChangeRepeatMode;

	/**
	 * Set from getBaseActivity() in onCreate; it is used for inflation, theme color and opening
	 * sound effects.
	 */
	private Context activityContext;
	private View playerControlView;
	/**
	 * Makes the full refresh on attach happen only the first time; later re-attachments rely on
	 * EventBus and lifecycle callbacks.
	 */
	private boolean attached = false;
	private final String screenName;

	public PlayingPlayerView(Context actContext, String screenName) {
		super(actContext);
		this.screenName = screenName;
	}

	/**
	 * The play button shows pause while playing and play otherwise, so the icon shows the action a
	 * tap will take.
	 */
	private void updateControls() {
		if (MusicPlayer.isPlaying()) {
			ibPlay.setImageResource(R.drawable._ic_player_pause);
		} else {
			ibPlay.setImageResource(R.drawable._ic_player_play);
		}

		updateShuffleIcon();
		updateRepeatIcon();
	}

	private void updateRepeatIcon() {
		// Guarded because the field is null before binding and after unbind; ibPlay above has no
		// such guard.
		if (btChangeRepeatMode != null) {
			btChangeRepeatMode.setImageResource(MusicPlayer.getRepeatIcon());
		}
	}

	private void updateShuffleIcon() {
		if (ibShuffle != null) {
			ibShuffle.setImageResource(MusicPlayer.getShuffleIcon());
		}
	}

	@Override
	public void onPlay2() {

	}

	@Override
	public void onPause2() {

	}

	@Override
	public void onResume2() {
		updateControls();
	}

	@Override
	public void onStop2() {
		updateControls();
	}

	@Override
	public void onNext2() {

	}

	@Override
	public void onPrevious() {

	}

	@Override
	public void onShuffle() {

	}

	@Override
	public void onRepeat() {
		updateRepeatIcon();
	}

	@Override
	public void onComplete() {
		updateRepeatIcon();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unhooks this view from the PlaybackActivity's player callbacks; the cast assumes the
		// host activity is a PlaybackActivity.
		if (getBaseActivity() != null) {
			((PlaybackActivity) getBaseActivity()).removeListener(this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!attached) {
			attached = true;
			updateControls();
		}
		// onAttachedToWindow can fire more than once, and EventBus throws if the same subscriber
		// registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@OnClick(R.id.bt_change_repeat_mode)
	public void onChangeRepeatMode() {
		// The mode is read after toggling, so the logged event names the new mode.
		MusicPlayer.toggleRepeat();
		updateRepeatIcon();
		// repeat mode: 0 = off, 1 = all, 2 = current song
		switch (MusicPlayer.getRepeatModeValue()) {
			case 1:
				FirebaseEvents.logEvent(screenName, "repeat_all", "");
				break;
			case 2:
				FirebaseEvents.logEvent(screenName, "repeat_one", "");
				break;
			case 0:
				FirebaseEvents.logEvent(screenName, "repeat_off", "");
				break;
		}
	}

	@Override
	public void onSeekStart() {

	}

	@Override
	public void onSeekEnd() {

	}

	@Override
	public void onCreate() {
		activityContext = getBaseActivity();
		// Inflated with a null parent and then added, so the layout becomes this view's child.
		playerControlView = LayoutInflater.from(activityContext).inflate(R.layout.layout_player_control_playing_new, null);
		addView(playerControlView);
		ButterKnife.bind(this, playerControlView);
		// The theme attribute is resolved to a color resource and then to a color, which fills an
		// oval drawn behind the play button.
		int primaryColor = ContextCompat.getColor(activityContext, MusicUtils.getThemeResId(activityContext, R.attr.home_accent_color));
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(primaryColor);
		ibPlay.setBackground(drawable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration on attach so a detached view gets no MediaEvents.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread, so updateControls can touch the views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MediaEvent mediaEvent) {
		updateControls();
	}

	@OnClick(R.id.ib_play)
	void onPlayCurrentSong() {
		// The action depends on the current state: playing pauses and anything else starts
		// playback, and the matching event is logged.
		if (MusicPlayer.isPlaying()) {
			MusicPlayer.pausePlayback();
			FirebaseEvents.logEvent(screenName, "pause", "");
		} else {
			MusicPlayer.play();
			FirebaseEvents.logEvent(screenName, "play", "");
		}
	}

	@OnClick(R.id.ib_next)
	void onPlayNextSong() {
		MusicPlayer.skipToNext();
		FirebaseEvents.logEvent(screenName, "next", "");
	}

	@OnClick(R.id.ib_prev)
	void onPlayPrevSong() {
		MusicPlayer.rewindOrPrevious();
		FirebaseEvents.logEvent(screenName, "previous", "");
	}

	@OnClick(R.id.ib_shuffle)
	void onSetShuffleMode() {
		MusicPlayer.toggleShuffle();
		updateShuffleIcon();
		// Logged after toggling, so the event reflects the new shuffle state.
		FirebaseEvents.logEvent(screenName, MusicPlayer.isShuffleOn() ? "shuffle_on" : "shuffle_off", "");
	}

	@Optional
	@OnClick(R.id.bt_sound_effect)
	public void onSoundEffectClicked() {
		MusicUtils.openSoundEffect(activityContext);
		FirebaseEvents.logEvent(screenName, "sound_fade", "");
	}
}
