/*
 * Fills the view fields of an ItemSearchAdapter.ViewHolderAudioBook from an inflated audiobook row
 * and nulls them again on unbind. All nine lookups are required, so the row layout must contain
 * every id, including the drag handle, progress bar and checkbox that the holder hides right after
 * binding.
 */
package com.obralix.music.ui.search;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class ItemSearchAdapter$ViewHolderAudioBook_ViewBinding implements Unbinder {
  private ItemSearchAdapter.ViewHolderAudioBook target;

  public ItemSearchAdapter$ViewHolderAudioBook_ViewBinding(
      ItemSearchAdapter.ViewHolderAudioBook target, View source) {
    // Target is stored before the lookups run; if one lookup throws, the fields assigned before it
    // stay set on the holder.
    this.target = target;

    target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
    target.playProgress = Utils.findRequiredViewAsType(source, R.id.playProgress, "field 'playProgress'", ProgressBar.class);
    target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", AutoLinkTextView.class);
    target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
    target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
    target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
    target.ivDrag = Utils.findRequiredViewAsType(source, R.id.bestplayer_iv_item_drag, "field 'ivDrag'", ImageView.class);
    // The checkbox id is read from the io.paperdb R class rather than the app's own R, so the
    // lookup succeeds only if the row's checkbox carries that id.
    target.checkbox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
  }

  @Override
  public void unbind() {
    ItemSearchAdapter.ViewHolderAudioBook target = this.target;
    // A repeated call throws IllegalStateException; nulling target first makes this binding
    // single-use.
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
    target.vDivLine = null;
  }
}
