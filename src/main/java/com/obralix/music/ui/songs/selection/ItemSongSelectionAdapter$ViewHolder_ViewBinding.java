/*
 * Fills the view fields of one song-selection row holder from its row view, and clears them again
 * on unbind. All seven views are required. The checkbox is looked up by an id from io.paperdb.R
 * rather than the app's own R, so the row layout must contain a view with that id.
 */
package com.obralix.music.ui.songs.selection;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;

public class ItemSongSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is null once unbind has run.
     */
    private ItemSongSelectionAdapter.ViewHolder target;

    public ItemSongSelectionAdapter$ViewHolder_ViewBinding(final ItemSongSelectionAdapter.ViewHolder target, View source) {
        this.target = target;
        target.ivSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivSongAvatar'", ImageView.class);
        target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_item_song_title, "field 'tvSongTitle'", AutoLinkTextView.class);
        target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_item_song_artist, "field 'tvSongArtist'", AutoLinkTextView.class);
        target.tvSongDuration = Utils.findRequiredViewAsType(source, R.id.tv_item_song_duration, "field 'tvSongDuration'", TextView.class);
        target.ivSongMore = Utils.findRequiredViewAsType(source, R.id.ib_item_song_more, "field 'ivSongMore'", ImageButton.class);
        target.checkBox = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkBox'", CheckBox.class);
        // The divider is bound as a plain View, because the adapter only changes its visibility.
        target.vDivLine = Utils.findRequiredView(source, R.id.v_div_line, "field 'vDivLine'");
    }

    @Override
    public void unbind() {
        ItemSongSelectionAdapter.ViewHolder target = this.target;
        // A second unbind throws. Unlike the fragment binding, there are no listeners to detach
        // here, only field references to drop.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.ivSongAvatar = null;
            target.tvSongTitle = null;
            target.tvSongArtist = null;
            target.tvSongDuration = null;
            target.ivSongMore = null;
            target.checkBox = null;
            target.vDivLine = null;
        }
    }
}
