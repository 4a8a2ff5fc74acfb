/*
 * Binder for the song-select view holder: the constructor looks up the required avatar image view
 * in the source view by its resource id.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class SongSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
    public SongSelectAdapter$ViewHolder_ViewBinding(SongSelectAdapter$ViewHolder target,
            View source) {
        // Throws if the id is absent or the view is not an ImageView; the quoted text names the
        // field in that error.
        ImageView avatarView = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
