/*
 * Binding class for the playing-list view holder: its constructor looks up the required avatar
 * image view inside the given source view, and its unbind method always throws an
 * IllegalStateException reporting that the bindings are already cleared.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class PlayingAdapter$ViewHolder_ViewBinding implements Unbinder {
    public PlayingAdapter$ViewHolder_ViewBinding(PlayingAdapter$ViewHolder holder, View source) {
        // findRequiredViewAsType fails with an exception naming the field if the avatar id is
        // absent from the source view or has another type.
        ImageView avatarView = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", ImageView.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
