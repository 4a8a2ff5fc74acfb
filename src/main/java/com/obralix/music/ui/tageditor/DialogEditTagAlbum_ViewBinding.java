/*
 * ButterKnife binding for the album tag dialog. The constructor looks up the four required text
 * fields by id and assigns them to the dialog, and unbind nulls them again.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.paperdb.R;

public class DialogEditTagAlbum_ViewBinding implements Unbinder {
	private DialogEditTagAlbum target;

	public DialogEditTagAlbum_ViewBinding(DialogEditTagAlbum target, View source) {
		this.target = target;

		target.albumTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'albumTitle'", android.widget.EditText.class);
		target.albumArtist = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.album_artist, "field 'albumArtist'", android.widget.EditText.class);
		target.genre = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.genre, "field 'genre'", android.widget.EditText.class);
		target.year = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.year, "field 'year'", android.widget.EditText.class);
	}

	@Override
	public void unbind() {
		DialogEditTagAlbum target = this.target;
		// A second unbind finds target already cleared and throws, so each binding may be unbound
		// only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.albumTitle = null;
		target.albumArtist = null;
		target.genre = null;
		target.year = null;
	}
}
