/*
 * Wires LockScreenView to its inflated layout for ButterKnife: the constructor looks up each
 * required view by id, stores it in the matching package-private field of the target and attaches
 * click listeners that call the target's handler methods. Views with a handler are also kept in
 * fields here so unbind can detach their listeners. unbind nulls every bound field on the target
 * and clears all listeners, which is what the null checks in LockScreenView rely on after
 * onDestroy. A binding can be cleared only once.
 */
package com.obralix.music.ui.lockscreen;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class LockScreenView_ViewBinding implements Unbinder {
  /**
   * Holds the view being bound, and is set to null by unbind so a second unbind can be detected.
   */
  private LockScreenView target;

  /**
   * Each of these seven views has a click listener, and keeping them lets unbind remove the
   * listeners without looking them up again.
   */
  private View shuffleModeView;
  private View playView;
  private View favoriteView;
  private View unlockView;
  private View repeatModeView;
  private View prevView;
  private View nextView;

  /**
   * Every lookup is required: a missing id or wrong view type throws IllegalStateException with
   * the given description, so the layout must contain all these ids.
   */
  public LockScreenView_ViewBinding(LockScreenView target, View view) {
    this.target = target;

    View view1;
    target.msgNoSong = Utils.findRequiredViewAsType(view, R.id.msg_no_song, "field 'msgNoSong'", TextView.class);
    target.ivCover = Utils.findRequiredViewAsType(view, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(view, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(view, R.id.tv_author, "field 'tvSongArtist'", TextView.class);
    target.tvPosition = Utils.findRequiredViewAsType(view, R.id.startTime, "field 'tvPosition'", TextView.class);
    target.pbPlayingSong = Utils.findRequiredViewAsType(view, R.id.pb_playing_song, "field 'pbPlayingSong'", ProgressBar.class);
    target.tvDuration = Utils.findRequiredViewAsType(view, R.id.endTime, "field 'tvDuration'", TextView.class);
    // Views that are both a field and a click target are found once with findRequiredView, cast
    // for the field, and then given a listener.
    view1 = Utils.findRequiredView(view, R.id.iv_play_mode, "field 'ivPlayMode' and method 'onSetShuffleMode'");
    target.ivPlayMode = Utils.castView(view1, R.id.iv_play_mode, "field 'ivPlayMode'", AppCompatImageView.class);
    shuffleModeView = view1;
    // DebouncingOnClickListener drops further clicks that arrive before the main thread has
    // handled the first, so a double tap reaches the handler once.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetShuffleMode();
      }
    });
    view1 = Utils.findRequiredView(view, R.id.iv_play, "field 'ivPlay' and method 'onPlay'");
    target.ivPlay = Utils.castView(view1, R.id.iv_play, "field 'ivPlay'", AppCompatImageView.class);
    playView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlay();
      }
    });
    view1 = Utils.findRequiredView(view, R.id.iv_favorite, "field 'ivFavorite' and method 'onFavorite'");
    target.ivFavorite = Utils.castView(view1, R.id.iv_favorite, "field 'ivFavorite'", AppCompatImageView.class);
    favoriteView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavorite();
      }
    });
    view1 = Utils.findRequiredView(view, R.id.fr_lock_screen, "field 'frLockScreen' and method 'onUnlockAndOpenApp'");
    target.frLockScreen = Utils.castView(view1, R.id.fr_lock_screen, "field 'frLockScreen'", FrameLayout.class);
    unlockView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnlockAndOpenApp();
      }
    });
    target.llControlMusic = Utils.findRequiredViewAsType(view, R.id.ll_control_music, "field 'llControlMusic'", LinearLayout.class);
    target.tvMessage = Utils.findRequiredViewAsType(view, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    view1 = Utils.findRequiredView(view, R.id.bt_change_repeat_mode, "field 'btnChangeRepeatMode' and method 'onSetRepeatMode'");
    target.btnChangeRepeatMode = Utils.castView(view1, R.id.bt_change_repeat_mode, "field 'btnChangeRepeatMode'", AppCompatImageView.class);
    repeatModeView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetRepeatMode();
      }
    });
    // Previous and next have no field in the target, only click handlers.
    view1 = Utils.findRequiredView(view, R.id.iv_prev, "method 'onPlayPrevSong'");
    prevView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPrevSong();
      }
    });
    view1 = Utils.findRequiredView(view, R.id.iv_next, "method 'onPlayNextSong'");
    nextView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayNextSong();
      }
    });
  }

  @Override
  public void unbind() {
    LockScreenView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgNoSong = null;
    target.ivCover = null;
    target.tvSongTitle = null;
    target.tvSongArtist = null;
    target.tvPosition = null;
    target.pbPlayingSong = null;
    target.tvDuration = null;
    target.ivPlayMode = null;
    target.ivPlay = null;
    target.ivFavorite = null;
    target.frLockScreen = null;
    target.llControlMusic = null;
    target.tvMessage = null;
    target.btnChangeRepeatMode = null;

    // Removing the listeners keeps the views from holding references to this binding and the
    // target.
    shuffleModeView.setOnClickListener(null);
    shuffleModeView = null;
    playView.setOnClickListener(null);
    playView = null;
    favoriteView.setOnClickListener(null);
    favoriteView = null;
    unlockView.setOnClickListener(null);
    unlockView = null;
    repeatModeView.setOnClickListener(null);
    repeatModeView = null;
    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
