/*
 * Binds LyricsFragment's views and click handlers from the source view, after the base fragment
 * binding has run. Fields are looked up and assigned to the target. Eight clickable views get
 * DebouncingOnClickListeners that call the target's handler methods. Those eight views are also
 * remembered here so unbind() can detach their listeners. unbind() clears the target's fields,
 * detaches those listeners, then hands off to the base unbind; a second call throws before
 * anything is changed.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class LyricsFragment_ViewBinding extends BaseFragment_ViewBinding {
	private LyricsFragment target;

	/**
	 * Kept only so unbind() can remove listeners; reconnecting and the three search-form views
	 * have no field on the target, so this is the only reference to them.
	 */
	private View sizeSettingView;
	private View lyricEditTopView;
	private View searchOnlineView;
	private View lyricEditView;
	private View reconnectingView;
	private View webViewOverlayView;
	private View saveLyricsView;
	private View tryOtherView;

	public LyricsFragment_ViewBinding(LyricsFragment target, View source) {
		// The base binding handles the views shared by all fragments, so it must run before this
		// class binds its own.
		super(target, source);

		this.target = target;

		target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", ViewGroup.class);
		target.tvSongTile = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTile'", TextView.class);
		target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tv_song_artist, "field 'tvSongArtist'", TextView.class);
		// findRequiredView followed by castView lets one lookup serve both the typed field and the
		// untyped view that gets the listener.
		View view = Utils.findRequiredView(source, R.id.bt_change_text_size, "field 'iv_size_setting' and method 'onSizeSetting'");
		target.iv_size_setting = Utils.castView(view, R.id.bt_change_text_size, "field 'iv_size_setting'", ImageView.class);
		sizeSettingView = view;
		// The listener captures the constructor's target parameter, not this.target. It therefore
		// keeps the fragment reachable until unbind() removes the listener. ButterKnife's
		// debouncing ignores a click that arrives before the previous click's re-enable has run.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSizeSetting();
			}
		});
		target.tvLyricsDetail = Utils.findRequiredViewAsType(source, R.id.tv_lyrics_detail, "field 'tvLyricsDetail'", TextView.class);
		target.tvLyricNotFound = Utils.findRequiredViewAsType(source, R.id.tv_lyric_not_found, "field 'tvLyricNotFound'", TextView.class);
		target.sv_lyrics = Utils.findRequiredViewAsType(source, R.id.sv_lyrics, "field 'sv_lyrics'", NestedScrollView.class);
		target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
		target.layoutNoConnection = Utils.findRequiredView(source, R.id.layout_no_connection, "field 'layoutNoConnection'");
		// Stored as a plain View with no cast, so any view type with this id satisfies the field.
		view = Utils.findRequiredView(source, R.id.bt_lyric_edit_top, "field 'btLyricEditTop' and method 'onEditLyrics'");
		target.btLyricEditTop = view;
		lyricEditTopView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onEditLyrics(p0);
			}
		});
		target.llLyricsNotFoundButtons = Utils.findRequiredViewAsType(source, R.id.ll_lyrics_not_found_buttons, "field 'llLyricsNotFoundButtons'", ViewGroup.class);
		target.containerLoading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'containerLoading'", ViewGroup.class);
		target.frEmptyAds = Utils.findRequiredViewAsType(source, R.id.fr_empty_ads, "field 'frEmptyAds'", ViewGroup.class);
		target.frLyricsAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_lyrics_ad_container, "field 'frLyricsAdsContainer'", ViewGroup.class);
		view = Utils.findRequiredView(source, R.id.rl_search_lyric_online, "field 'containerSearchOnline' and method 'onSearchLyricsOnWebsite'");
		target.containerSearchOnline = Utils.castView(view, R.id.rl_search_lyric_online, "field 'containerSearchOnline'", ViewGroup.class);
		searchOnlineView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSearchLyricsOnWebsite(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.bt_lyric_edit, "field 'btLyricEdit' and method 'onEditLyrics'");
		target.btLyricEdit = view;
		lyricEditView = view;
		// Both edit buttons call onEditLyrics with the clicked view, so the handler receives which
		// of the two was pressed.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onEditLyrics(p0);
			}
		});
		target.lyricsSearchForm = Utils.findRequiredViewAsType(source, R.id.ll_lyrics_search, "field 'lyricsSearchForm'", ViewGroup.class);
		target.lyricsSearchBtn = Utils.findRequiredViewAsType(source, R.id.lyrics_search_btns, "field 'lyricsSearchBtn'", ViewGroup.class);
		view = Utils.findRequiredView(source, R.id.bt_reconnecting, "method 'onButtonReconnectingClicked'");
		reconnectingView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onButtonReconnectingClicked();
			}
		});
		// The overlay, save and try-other views all route to onClickInSearchForm, passing the
		// clicked view so that one handler covers all three.
		view = Utils.findRequiredView(source, R.id.webViewOverlay, "method 'onClickInSearchForm'");
		webViewOverlayView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickInSearchForm(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_save_lyrics, "method 'onClickInSearchForm'");
		saveLyricsView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickInSearchForm(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_try_other, "method 'onClickInSearchForm'");
		tryOtherView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickInSearchForm(p0);
			}
		});
	}

	@Override
	public void unbind() {
		LyricsFragment target = this.target;
		// this.target is nulled right away, so a repeated unbind() fails here before any listener
		// is touched again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.llHeader = null;
		target.tvSongTile = null;
		target.tvSongArtist = null;
		target.iv_size_setting = null;
		target.tvLyricsDetail = null;
		target.tvLyricNotFound = null;
		target.sv_lyrics = null;
		target.frPlayerControls = null;
		target.layoutNoConnection = null;
		target.btLyricEditTop = null;
		target.llLyricsNotFoundButtons = null;
		target.containerLoading = null;
		target.frEmptyAds = null;
		target.frLyricsAdsContainer = null;
		target.containerSearchOnline = null;
		target.btLyricEdit = null;
		target.lyricsSearchForm = null;
		target.lyricsSearchBtn = null;

		// Removing listeners drops the views' hold on the anonymous listeners, which still capture
		// the fragment even after the fields are cleared.
		sizeSettingView.setOnClickListener(null);
		sizeSettingView = null;
		lyricEditTopView.setOnClickListener(null);
		lyricEditTopView = null;
		searchOnlineView.setOnClickListener(null);
		searchOnlineView = null;
		lyricEditView.setOnClickListener(null);
		lyricEditView = null;
		reconnectingView.setOnClickListener(null);
		reconnectingView = null;
		webViewOverlayView.setOnClickListener(null);
		webViewOverlayView = null;
		saveLyricsView.setOnClickListener(null);
		saveLyricsView = null;
		tryOtherView.setOnClickListener(null);
		tryOtherView = null;

		// Base unbind runs last, mirroring the constructor where the base binding ran first.
		super.unbind();
	}
}
