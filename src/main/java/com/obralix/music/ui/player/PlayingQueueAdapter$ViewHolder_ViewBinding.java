/*
 * Connects each view field of a playing-queue row holder to its view in the row layout, and later
 * clears those fields. The constructor looks up each field's view by id and type in the source
 * view and stores it on the holder. unbind nulls the same nine fields and can run only once per
 * binding.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class PlayingQueueAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PlayingQueueAdapter.ViewHolder target;

    /**
     * Each lookup throws an exception naming the field if the id is absent from source or the view
     * has another type. The row layout must therefore contain all nine ids with matching widget
     * types.
     */
    public PlayingQueueAdapter$ViewHolder_ViewBinding(PlayingQueueAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
        target.tvItemSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvItemSongTitle'", TextView.class);
        target.tvItemSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvItemSongArtist'", TextView.class);
        target.tvItemSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvItemSongDuration'", TextView.class);
        target.ivItemSongPlaying = Utils.findRequiredViewAsType(source, R.id.iv_item_song_visualization, "field 'ivItemSongPlaying'", ImageView.class);
        target.ivWave = Utils.findRequiredViewAsType(source, R.id.iv_wave, "field 'ivWave'", ImageView.class);
        target.ivDrag = Utils.findRequiredViewAsType(source, R.id.iv_drag_item, "field 'ivDrag'", ImageView.class);
        target.ll_drag_item = Utils.findRequiredViewAsType(source, R.id.ll_drag_item, "field 'll_drag_item'", LinearLayout.class);
        target.ibItemSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ibItemSongMore'", ImageButton.class);
    }

    @Override
    public void unbind() {
        PlayingQueueAdapter.ViewHolder target = this.target;
        // A second call finds target already null and throws, because the reference is cleared
        // before the fields are.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivItemSongAvatar = null;
        target.tvItemSongTitle = null;
        target.tvItemSongArtist = null;
        target.tvItemSongDuration = null;
        target.ivItemSongPlaying = null;
        target.ivWave = null;
        target.ivDrag = null;
        target.ll_drag_item = null;
        target.ibItemSongMore = null;
    }
}
