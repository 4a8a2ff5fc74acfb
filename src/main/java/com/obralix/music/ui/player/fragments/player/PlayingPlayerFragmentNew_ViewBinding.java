/*
 * Connects a player fragment to its inflated layout. The constructor looks up each view in source,
 * stores it in a field of the target fragment, and attaches debounced click listeners that forward
 * to the fragment's handler methods. Required views must exist, or binding fails at once. Optional
 * views may be absent, which leaves their field null and skips their listener. Views that got a
 * listener are also kept here, so that unbind can detach those listeners after clearing the
 * target's fields; unbind may run only once.
 */
package com.obralix.music.ui.player.fragments.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.views.CircularSeekBar;

public class PlayingPlayerFragmentNew_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a second call.
   */
  private PlayingPlayerFragmentNew target;

  /**
   * Each of these fields holds a view that received a click listener, so unbind can remove it. The
   * optional ones stay null when the layout lacks that view.
   */
  private View viewBtFav;

  private View viewBtAddPlaylist;

  private View viewBtShowMusicQueue;

  private View viewBtChangeSpeed;

  private View viewBtTimer;

  private View viewIbPlay;

  private View viewIbShuffle;

  private View viewBtChangeRepeatMode;

  private View viewIbPrev;

  private View viewIbNext;

  private View viewBtSoundEffect;

  private View viewBtnChangeTheme;

  public PlayingPlayerFragmentNew_ViewBinding(final PlayingPlayerFragmentNew target, View source) {
    // The base binding runs first, so its bindings exist before these are made.
    super(target, source);

    this.target = target;

    View view;
    // Optional lookups return null when the id is absent from the layout, so one binding can serve
    // layouts that omit some views.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivSongAvatar = Utils.findOptionalViewAsType(source, R.id.iv_song_avatar, "field 'ivSongAvatar'", AppCompatImageView.class);
    // Required lookups throw at bind time if the view is missing or has another type, so these
    // fields are never null after construction.
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextView.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvSongArtist'", TextView.class);
    target.ivSongAvatarSquare = Utils.findOptionalViewAsType(source, R.id.iv_song_avatar_square, "field 'ivSongAvatarSquare'", ImageView.class);
    view = source.findViewById(R.id.bt_fav);
    // Class.cast passes null through, so a missing button gives a null field and the listener
    // block below is skipped. A view of the wrong type fails here.
    target.btFav = Utils.castView(view, R.id.bt_fav, "field 'btFav'", ImageView.class);
    if (view != null) {
      viewBtFav = view;
      // DebouncingOnClickListener ignores taps that arrive before it re-enables itself on a later
      // main-thread post, so a quick double tap runs the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onFavoriteCurrentSong();
        }
      });
    }
    target.layoutNextSong = Utils.findOptionalViewAsType(source, R.id.layoutNextSong, "field 'layoutNextSong'", RelativeLayout.class);
    target.tv_item_song_next = Utils.findOptionalViewAsType(source, R.id.tv_item_song_next, "field 'tv_item_song_next'", TextView.class);
    target.ivNextSong = Utils.findOptionalViewAsType(source, R.id.ivNextSong, "field 'ivNextSong'", AppCompatImageView.class);
    view = source.findViewById(R.id.bt_add_playlist);
    // Stored as a plain View with no cast, so any view type works for this id.
    target.btAddPlaylist = view;
    if (view != null) {
      viewBtAddPlaylist = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onButtonAddPlaylistClicked();
        }
      });
    }
    target.sbDuration = Utils.findOptionalViewAsType(source, R.id.sb_duration, "field 'sbDuration'", SeekBar.class);
    target.tvTimeStart = Utils.findRequiredViewAsType(source, R.id.tv_time_start, "field 'tvTimeStart'", TextView.class);
    target.tvTimeEnd = Utils.findRequiredViewAsType(source, R.id.tv_time_end, "field 'tvTimeEnd'", TextView.class);
    // Required here, so this listener is always attached. The description names both the field and
    // the method for the failure message.
    view = Utils.findRequiredView(source, R.id.bt_show_music_queue, "field 'btShowMusicQueue' and method 'openPlayingQueue'");
    target.btShowMusicQueue = view;
    viewBtShowMusicQueue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openPlayingQueue();
      }
    });
    view = source.findViewById(R.id.bt_change_speed);
    target.btChangeSpeed = view;
    if (view != null) {
      viewBtChangeSpeed = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClickSpeed();
        }
      });
    }
    view = source.findViewById(R.id.bt_timer);
    target.btTimer = Utils.castView(view, R.id.bt_timer, "field 'btTimer'", ImageView.class);
    if (view != null) {
      viewBtTimer = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onSetTimer();
        }
      });
    }
    // Found first as an untyped View, so the same reference fills the typed field and the listener
    // holder.
    view = Utils.findRequiredView(source, R.id.ib_play, "field 'ibPlay' and method 'onPlayCurrentSong'");
    target.ibPlay = Utils.castView(view, R.id.ib_play, "field 'ibPlay'", ImageView.class);
    viewIbPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayCurrentSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_shuffle, "field 'ibShuffle' and method 'onSetShuffleMode'");
    target.ibShuffle = Utils.castView(view, R.id.ib_shuffle, "field 'ibShuffle'", ImageView.class);
    viewIbShuffle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetShuffleMode();
      }
    });
    target.circularSeekBar = Utils.findOptionalViewAsType(source, R.id.circular_seek_bar, "field 'circularSeekBar'", CircularSeekBar.class);
    target.tvTitleNextSong = Utils.findOptionalViewAsType(source, R.id.tvTitleNextSong, "field 'tvTitleNextSong'", TextView.class);
    view = source.findViewById(R.id.bt_change_repeat_mode);
    target.btChangeRepeatMode = Utils.castView(view, R.id.bt_change_repeat_mode, "field 'btChangeRepeatMode'", ImageView.class);
    if (view != null) {
      viewBtChangeRepeatMode = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onChangeRepeatMode();
        }
      });
    }
    target.layoutCoverImage = Utils.findOptionalViewAsType(source, R.id.rl_cover_img, "field 'layoutCoverImage'", ViewGroup.class);
    target.viewBigNativeAds = Utils.findOptionalViewAsType(source, R.id.view_big_native_ads, "field 'viewBigNativeAds'", ViewGroup.class);
    target.frSmallAds = Utils.findOptionalViewAsType(source, R.id.fr_small_ads, "field 'frSmallAds'", ViewGroup.class);
    target.layoutExtraControls = Utils.findOptionalViewAsType(source, R.id.layout_extra_controls, "field 'layoutExtraControls'", ViewGroup.class);
    // Previous and next are bound only for clicks. The fragment has no field for them, so only
    // this binding holds their views.
    view = Utils.findRequiredView(source, R.id.ib_prev, "method 'onPlayPrevSong'");
    viewIbPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayPrevSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_next, "method 'onPlayNextSong'");
    viewIbNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayNextSong();
      }
    });
    // The sound effect and theme buttons are optional and click-only; they are wired only in
    // layouts that include them.
    view = source.findViewById(R.id.bt_sound_effect);
    if (view != null) {
      viewBtSoundEffect = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onSoundEffectClicked();
        }
      });
    }
    view = source.findViewById(R.id.btn_change_theme);
    if (view != null) {
      viewBtnChangeTheme = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClickChangeTheme();
        }
      });
    }
  }

  @Override
  public void unbind() {
    // The target is copied to a local and cleared first, so a second unbind hits the exception
    // instead of clearing the fields again.
    PlayingPlayerFragmentNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every view field drops the fragment's references to the views of its destroyed
    // layout.
    target.toolbar = null;
    target.ivSongAvatar = null;
    target.tvSongTitle = null;
    target.tvSongArtist = null;
    target.ivSongAvatarSquare = null;
    target.btFav = null;
    target.layoutNextSong = null;
    target.tv_item_song_next = null;
    target.ivNextSong = null;
    target.btAddPlaylist = null;
    target.sbDuration = null;
    target.tvTimeStart = null;
    target.tvTimeEnd = null;
    target.btShowMusicQueue = null;
    target.btChangeSpeed = null;
    target.btTimer = null;
    target.ibPlay = null;
    target.ibShuffle = null;
    target.circularSeekBar = null;
    target.tvTitleNextSong = null;
    target.btChangeRepeatMode = null;
    target.layoutCoverImage = null;
    target.viewBigNativeAds = null;
    target.frSmallAds = null;
    target.layoutExtraControls = null;

    // Optional views are checked for null, matching the conditional wiring in the constructor.
    if (viewBtFav != null) {
      viewBtFav.setOnClickListener(null);
      viewBtFav = null;
    }
    if (viewBtAddPlaylist != null) {
      viewBtAddPlaylist.setOnClickListener(null);
      viewBtAddPlaylist = null;
    }
    // Required views are never null here, because the constructor would have thrown otherwise, so
    // they need no check.
    viewBtShowMusicQueue.setOnClickListener(null);
    viewBtShowMusicQueue = null;
    if (viewBtChangeSpeed != null) {
      viewBtChangeSpeed.setOnClickListener(null);
      viewBtChangeSpeed = null;
    }
    if (viewBtTimer != null) {
      viewBtTimer.setOnClickListener(null);
      viewBtTimer = null;
    }
    viewIbPlay.setOnClickListener(null);
    viewIbPlay = null;
    viewIbShuffle.setOnClickListener(null);
    viewIbShuffle = null;
    if (viewBtChangeRepeatMode != null) {
      viewBtChangeRepeatMode.setOnClickListener(null);
      viewBtChangeRepeatMode = null;
    }
    viewIbPrev.setOnClickListener(null);
    viewIbPrev = null;
    viewIbNext.setOnClickListener(null);
    viewIbNext = null;
    if (viewBtSoundEffect != null) {
      viewBtSoundEffect.setOnClickListener(null);
      viewBtSoundEffect = null;
    }
    if (viewBtnChangeTheme != null) {
      viewBtnChangeTheme.setOnClickListener(null);
      viewBtnChangeTheme = null;
    }

    // The base class unbinds last, after this subclass has released its own views and listeners.
    super.unbind();
  }
}
