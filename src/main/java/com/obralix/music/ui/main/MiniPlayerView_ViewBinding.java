/*
 * ButterKnife-style binding for MiniPlayerView: it finds each required view in the inflated
 * layout, assigns the view's fields, and attaches debouncing click listeners that call its handler
 * methods. It keeps its own references to the clickable views so unbind can detach their
 * listeners. unbind clears everything once; a second call throws.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jivimberg.library.AutoResizeTextView;
import com.toh.mp3.music.player.R;

public class MiniPlayerView_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which also marks the binding as already cleared.
   */
  private MiniPlayerView target;

  private View viewCoverPlayingSong;

  private View viewQueuePlaying;

  private View viewPlayingNext;

  private View viewPlayingPrev;

  private View viewPlayingPlay;

  private View viewSongTitleAuthor;

  public MiniPlayerView_ViewBinding(final MiniPlayerView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the given description when the id is missing or the view
    // has the wrong type.
    target.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
    target.pbProgressbar = Utils.findRequiredViewAsType(source, R.id.pb_progressbar, "field 'pbProgressbar'", ProgressBar.class);
    // Cover view is both a field and a click target, hence the combined description.
    view = Utils.findRequiredView(source, R.id.iv_cover_playing_song, "field 'ivCoverPlayingSong' and method 'onOpenPlayerScreen'");
    target.ivCoverPlayingSong = Utils.castView(view, R.id.iv_cover_playing_song, "field 'ivCoverPlayingSong'", ImageView.class);
    viewCoverPlayingSong = view;
    // The debouncing listener drops a click arriving while a previous debounced click is still
    // being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenPlayerScreen();
      }
    });
    target.tvPlayingSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_title, "field 'tvPlayingSongTitle'", TextView.class);
    target.tvPlayingSongAuthor = Utils.findRequiredViewAsType(source, R.id.tv_playing_song_author, "field 'tvPlayingSongAuthor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_playing_play, "field 'ivPlayingPlay' and method 'onPlay'");
    target.ivPlayingPlay = Utils.castView(view, R.id.iv_playing_play, "field 'ivPlayingPlay'", AppCompatImageView.class);
    viewPlayingPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlay();
      }
    });
    target.tvNextSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_next_song_title, "field 'tvNextSongTitle'", AutoResizeTextView.class);
    target.tvNextSongIndex = Utils.findRequiredViewAsType(source, R.id.tv_next_song_index, "field 'tvNextSongIndex'", AutoResizeTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_queue_playing, "field 'ivPlayingQueue' and method 'onOpenPlayerScreenQueuePage'");
    target.ivPlayingQueue = Utils.castView(view, R.id.iv_queue_playing, "field 'ivPlayingQueue'", AppCompatImageView.class);
    viewQueuePlaying = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenPlayerScreenQueuePage();
      }
    });
    // Next and previous buttons have no field; only their click handlers are bound.
    view = Utils.findRequiredView(source, R.id.iv_playing_next, "method 'onPlayNext'");
    viewPlayingNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_playing_prev, "method 'onPlayPrev'");
    viewPlayingPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPrev();
      }
    });
    // Title/author area opens the same player screen as the cover.
    view = Utils.findRequiredView(source, R.id.iv_song_title_author, "method 'onOpenPlayerScreen'");
    viewSongTitleAuthor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenPlayerScreen();
      }
    });
  }

  @Override
  public void unbind() {
    MiniPlayerView target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Null fields make MiniPlayerView's null checks skip view updates after unbinding.
    target.pbPlayingSong = null;
    target.pbProgressbar = null;
    target.ivCoverPlayingSong = null;
    target.tvPlayingSongTitle = null;
    target.tvPlayingSongAuthor = null;
    target.ivPlayingPlay = null;
    target.tvNextSongTitle = null;
    target.tvNextSongIndex = null;
    target.ivPlayingQueue = null;

    // Removing listeners drops the anonymous classes' references to the target.
    viewCoverPlayingSong.setOnClickListener(null);
    viewCoverPlayingSong = null;
    viewPlayingPlay.setOnClickListener(null);
    viewPlayingPlay = null;
    viewQueuePlaying.setOnClickListener(null);
    viewQueuePlaying = null;
    viewPlayingNext.setOnClickListener(null);
    viewPlayingNext = null;
    viewPlayingPrev.setOnClickListener(null);
    viewPlayingPrev = null;
    viewSongTitleAuthor.setOnClickListener(null);
    viewSongTitleAuthor = null;
  }
}
