/*
 * Binds BookVH's fields to the row's views and wires taps on the title, the artist and an optional
 * mask to BookVH.clickTitle. The constructor looks up each required view by id, casts it to the
 * field type, assigns it to the target and attaches debouncing click listeners. unbind reverses
 * this: it nulls the target's view fields and detaches the listeners. It can run only once.
 */
package com.obralix.music.ui.audiobook.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class BookVH_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes a second unbind throw.
   */
  private BookVH target;

  /**
   * Kept only so that unbind can detach the click listeners it attached.
   */
  private View titleView;
  private View artistView;
  private View maskView;

  public BookVH_ViewBinding(BookVH target, View source) {
    this.target = target;

    // The required lookups throw if the id is missing or the view has the wrong type, naming the
    // field in the message.
    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.playProgress = Utils.findRequiredViewAsType(source, R.id.playProgress, "field 'playProgress'", ProgressBar.class);
    View tvItemSongTitle;
    // Found as a plain View first, so the same reference is cast into the field and also gets the
    // listener.
    tvItemSongTitle = Utils.findRequiredView(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'");
    target.tvItemSongTitle = Utils.castView(tvItemSongTitle, R.id.tv_item_song_title, "field 'tvItemSongTitle'", AutoLinkTextView.class);
    titleView = tvItemSongTitle;
    // The debouncing listener ignores rapid repeat clicks before calling clickTitle.
    tvItemSongTitle.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTitle();
      }
    });
    View tvItemSongArtist;
    tvItemSongArtist = Utils.findRequiredView(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'");
    target.tvItemSongArtist = Utils.castView(tvItemSongArtist, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", AutoLinkTextView.class);
    artistView = tvItemSongArtist;
    tvItemSongArtist.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTitle();
      }
    });
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.ivDrag = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_drag, "field 'ivDrag'", ImageView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    // The mask is optional: a missing view is skipped here and in unbind, matching @Optional on
    // clickTitle.
    View viewSource = source.findViewById(R.id.fakeMask);
    if (viewSource != null) {
      maskView = viewSource;
      viewSource.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickTitle();
        }
      });
    }
  }

  @Override
  public void unbind() {
    BookVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemSongAvatar = null;
    target.playProgress = null;
    target.tvItemSongTitle = null;
    target.tvItemSongArtist = null;
    target.ibItemSongMore = null;
    target.tvItemSongDuration = null;
    target.ivDrag = null;
    target.checkbox = null;

    // Listeners are cleared before the references are dropped, so the views stop calling into the
    // unbound target.
    titleView.setOnClickListener(null);
    titleView = null;
    artistView.setOnClickListener(null);
    artistView = null;
    if (maskView != null) {
      maskView.setOnClickListener(null);
      maskView = null;
    }
  }
}
