/*
 * ButterKnife binding for the song tag dialog. The constructor assigns nine required views to the
 * dialog's fields and wires the cancel and OK buttons to onClickCancel and onClickOk through
 * debouncing listeners. unbind clears the fields and listeners and may run only once.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class DialogEditTagSong_ViewBinding implements Unbinder {
	private DialogEditTagSong target;

	/**
	 * Kept only so unbind can remove their listeners, since the buttons have no field on the
	 * dialog.
	 */
	private View viewCancel;
	private View viewOk;

	public DialogEditTagSong_ViewBinding(final DialogEditTagSong target, View source) {
		this.target = target;

		View view;
		// If any id is missing from source, findRequiredViewAsType throws and names the field in
		// its message, so binding fails on a layout without that view.
		target.songTitle = Utils.findRequiredViewAsType(source, R.id.title1, "field 'songTitle'", android.widget.EditText.class);
		target.albumTitle = Utils.findRequiredViewAsType(source, R.id.title2, "field 'albumTitle'", android.widget.EditText.class);
		target.artist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artist'", android.widget.EditText.class);
		target.genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genre'", android.widget.EditText.class);
		target.year = Utils.findRequiredViewAsType(source, R.id.year, "field 'year'", android.widget.EditText.class);
		target.trackNumber = Utils.findRequiredViewAsType(source, R.id.image_text, "field 'trackNumber'", android.widget.EditText.class);
		target.lyrics = Utils.findRequiredViewAsType(source, R.id.lyrics, "field 'lyrics'", android.widget.EditText.class);
		target.tv_edit_lyric = Utils.findRequiredViewAsType(source, R.id.tv_edit_lyric, "field 'tv_edit_lyric'", android.widget.TextView.class);
		target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.llAdContainer, "field 'llBannerBottom'", android.widget.LinearLayout.class);

		view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
		viewCancel = view;
		// The debouncing listener ignores a repeated click until the main thread re-enables it, so
		// a fast double tap on OK calls save only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClickCancel();
			}
		});

		view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClickOk'");
		viewOk = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClickOk();
			}
		});
	}

	@Override public void unbind() {
		DialogEditTagSong target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.songTitle = null;
		target.albumTitle = null;
		target.artist = null;
		target.genre = null;
		target.year = null;
		target.trackNumber = null;
		target.lyrics = null;
		target.tv_edit_lyric = null;
		target.llBannerBottom = null;

		// Detaching the listeners drops their references to the dialog, which they captured
		// through the final target parameter.
		viewCancel.setOnClickListener(null);
		viewCancel = null;
		viewOk.setOnClickListener(null);
		viewOk = null;
	}
}
