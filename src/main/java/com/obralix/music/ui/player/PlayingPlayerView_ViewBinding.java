/*
 * Binds PlayingPlayerView's three icon fields and six click handlers from the source view. Views
 * with listeners are remembered so unbind() can detach them. The sound-effect button is optional
 * and is only wired when present. unbind() clears the fields and listeners and throws
 * IllegalStateException if called twice.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class PlayingPlayerView_ViewBinding implements Unbinder {
	private PlayingPlayerView target;

	/**
	 * References for listener removal; prev, next and sound-effect have no field on the target, so
	 * they are held only here.
	 */
	private View playView;
	private View shuffleView;
	private View repeatModeView;
	private View prevView;
	private View nextView;
	private View soundEffectView;

	public PlayingPlayerView_ViewBinding(PlayingPlayerView target, View source) {
		this.target = target;

		// One lookup serves both the typed field and the click target; a missing or mistyped view
		// throws IllegalStateException.
		View view = Utils.findRequiredView(source, R.id.ib_play, "field 'ibPlay' and method 'onPlayCurrentSong'");
		target.ibPlay = Utils.castView(view, R.id.ib_play, "field 'ibPlay'", ImageView.class);
		playView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onPlayCurrentSong();
			}
		});
		view = Utils.findRequiredView(source, R.id.ib_shuffle, "field 'ibShuffle' and method 'onSetShuffleMode'");
		target.ibShuffle = Utils.castView(view, R.id.ib_shuffle, "field 'ibShuffle'", ImageView.class);
		shuffleView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSetShuffleMode();
			}
		});
		view = Utils.findRequiredView(source, R.id.bt_change_repeat_mode, "field 'btChangeRepeatMode' and method 'onChangeRepeatMode'");
		target.btChangeRepeatMode = Utils.castView(view, R.id.bt_change_repeat_mode, "field 'btChangeRepeatMode'", ImageView.class);
		repeatModeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onChangeRepeatMode();
			}
		});
		// Prev and next only get listeners; the view keeps no field for them.
		view = Utils.findRequiredView(source, R.id.ib_prev, "method 'onPlayPrevSong'");
		prevView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onPlayPrevSong();
			}
		});
		view = Utils.findRequiredView(source, R.id.ib_next, "method 'onPlayNextSong'");
		nextView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onPlayNextSong();
			}
		});
		// Plain findViewById instead of a required lookup, matching the @Optional handler, so an
		// absent button leaves soundEffectView null.
		view = source.findViewById(R.id.bt_sound_effect);
		if (view != null) {
			soundEffectView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View p0) {
					target.onSoundEffectClicked();
				}
			});
		}
	}

	@Override
	public void unbind() {
		PlayingPlayerView target = this.target;
		// this.target is nulled before cleanup, so a second call fails here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ibPlay = null;
		target.ibShuffle = null;
		target.btChangeRepeatMode = null;

		playView.setOnClickListener(null);
		playView = null;
		shuffleView.setOnClickListener(null);
		shuffleView = null;
		repeatModeView.setOnClickListener(null);
		repeatModeView = null;
		prevView.setOnClickListener(null);
		prevView = null;
		nextView.setOnClickListener(null);
		nextView = null;
		// Mirrors the optional binding: only a sound-effect view that was found has a listener to
		// remove.
		if (soundEffectView != null) {
			soundEffectView.setOnClickListener(null);
			soundEffectView = null;
		}
	}
}
