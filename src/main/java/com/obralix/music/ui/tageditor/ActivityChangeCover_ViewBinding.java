/*
 * Binds ten view fields of ActivityChangeCover, all required, after the base binding. No click
 * listeners are set here, so unbind only nulls the fields and then lets the base release its
 * bindings.
 */
package com.obralix.music.ui.tageditor;

import android.view.View;

import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ActivityChangeCover_ViewBinding extends BaseActivity_ViewBinding {
	/**
	 * Null after unbind; a second unbind call throws.
	 */
	private ActivityChangeCover target;

	public ActivityChangeCover_ViewBinding(ActivityChangeCover target, View source) {
		super(target, source);

		this.target = target;

		// findRequiredViewAsType checks each view against the given class; a missing id or a wrong
		// class throws with the quoted field name.
		target.toolbarEditLyrics = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarEditLyrics'", androidx.appcompat.widget.Toolbar.class);
		target.llBannerBottom = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.ll_banner_bottom, "field 'llBannerBottom'", android.widget.LinearLayout.class);
		target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvTitle'", android.widget.TextView.class);
		target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_artist_name, "field 'tvArtist'", android.widget.TextView.class);
		// Bound untyped as a View, so any view class with this id is accepted.
		target.tv_revert_default = Utils.findRequiredView(source, R.id.ll_revert_default, "field 'tv_revert_default'");
		target.tvSearchOnline = Utils.findRequiredViewAsType(source, R.id.tv_search_online, "field 'tvSearchOnline'", android.widget.TextView.class);
		target.tv_use_phone_photo = Utils.findRequiredViewAsType(source, R.id.tv_use_phone_photo, "field 'tv_use_phone_photo'", android.widget.TextView.class);
		target.tv_song_names = Utils.findRequiredViewAsType(source, R.id.tv_song_names, "field 'tv_song_names'", android.widget.TextView.class);
		target.cb_apply_to_songs = Utils.findRequiredViewAsType(source, R.id.cb_apply_to_songs, "field 'cb_apply_to_songs'", android.widget.CheckBox.class);
		target.ivItemSongAvatar = Utils.findRequiredViewAsType(source, R.id.iv_item_song_avatar, "field 'ivItemSongAvatar'", android.widget.ImageView.class);
	}

	/**
	 * Detaches the target first so a repeated call fails fast, then nulls every field before the
	 * base class releases its own bindings.
	 */
	@Override public void unbind() {
		ActivityChangeCover target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbarEditLyrics = null;
		target.llBannerBottom = null;
		target.tvTitle = null;
		target.tvArtist = null;
		target.tv_revert_default = null;
		target.tvSearchOnline = null;
		target.tv_use_phone_photo = null;
		target.tv_song_names = null;
		target.cb_apply_to_songs = null;
		target.ivItemSongAvatar = null;

		super.unbind();
	}
}
