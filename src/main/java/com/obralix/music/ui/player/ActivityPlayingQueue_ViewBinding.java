/*
 * Connects ActivityPlayingQueue's annotated view fields and click handlers to the layout inside
 * source, after the base activity binding runs. Each required view is found by id and, where
 * typed, cast into the activity's field. The four clickable views get debouncing listeners that
 * call the matching handler on the activity, and the binding keeps those views itself. unbind()
 * may run once: it nulls the activity fields, detaches the four listeners through the held views
 * and then calls the superclass unbind.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivityPlayingQueue_ViewBinding extends BaseActivity_ViewBinding {
	private ActivityPlayingQueue target;

	/**
	 * Held so unbind() can detach the listeners after the activity fields are nulled; iv_add_songs
	 * has no activity field at all.
	 */
	private View viewRepeat;
	private View viewShuffle;
	private View viewAddSongs;
	private View viewQueueMore;

	public ActivityPlayingQueue_ViewBinding(final ActivityPlayingQueue target, View source) {
		super(target, source);

		this.target = target;

		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.rvPlayingSongs = Utils.findRequiredViewAsType(source, R.id.rv_playing_songs, "field 'rvPlayingSongs'", RecyclerView.class);
		target.layoutContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'layoutContent'", ViewGroup.class);
		target.mainContainer = Utils.findRequiredViewAsType(source, com.utility.R.id.container, "field 'mainContainer'", ViewGroup.class);
		// ivQueueMore is a plain View, so it needs no cast; the same view backs both the field and
		// the more-menu click.
		View view = Utils.findRequiredView(source, R.id.iv_play_queue_more, "field 'ivQueueMore' and method 'onMoreQueueClick'");
		target.ivQueueMore = view;
		viewQueueMore = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) { target.onMoreQueueClick(); }
		});
		// llNoSong is likewise bound as a plain View without a type check.
		target.llNoSong = Utils.findRequiredView(source, R.id.ll_no_song, "field 'llNoSong'");
		target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
		target.tvQueueSize = Utils.findRequiredViewAsType(source, R.id.tv_queue_size, "field 'tvQueueSize'", TextView.class);
		view = Utils.findRequiredView(source, R.id.ib_shuffle, "field 'btnShuffle' and method 'onShuffleClick'");
		target.btnShuffle = Utils.castView(view, R.id.ib_shuffle, "field 'btnShuffle'", AppCompatImageView.class);
		viewShuffle = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) { target.onShuffleClick(); }
		});
		view = Utils.findRequiredView(source, R.id.bt_change_repeat_mode, "field 'btnRepeat' and method 'onRepeatClick'");
		target.btnRepeat = Utils.castView(view, R.id.bt_change_repeat_mode, "field 'btnRepeat'", AppCompatImageView.class);
		viewRepeat = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) { target.onRepeatClick(); }
		});
		// iv_add_songs binds only a click handler, so no activity field is set and viewAddSongs is
		// the only reference kept to it.
		view = Utils.findRequiredView(source, R.id.iv_add_songs, "method 'onAddSongsClicked'");
		viewAddSongs = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) { target.onAddSongsClicked(); }
		});
	}

	@Override
	public void unbind() {
		ActivityPlayingQueue target = this.target;
		// Clearing target first makes a second unbind() throw here instead of touching the
		// activity again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
		target.rvPlayingSongs = null;
		target.layoutContent = null;
		target.mainContainer = null;
		target.ivQueueMore = null;
		target.llNoSong = null;
		target.frPlayerControls = null;
		target.tvQueueSize = null;
		target.btnShuffle = null;
		target.btnRepeat = null;

		// All four listeners are detached before super.unbind() runs.
		viewQueueMore.setOnClickListener(null);
		viewQueueMore = null;
		viewShuffle.setOnClickListener(null);
		viewShuffle = null;
		viewRepeat.setOnClickListener(null);
		viewRepeat = null;
		viewAddSongs.setOnClickListener(null);
		viewAddSongs = null;

		super.unbind();
	}
}
