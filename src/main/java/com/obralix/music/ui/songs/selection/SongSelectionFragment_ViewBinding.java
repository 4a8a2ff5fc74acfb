/*
 * Binds the song-selection fragment's views for ButterKnife. The constructor first lets the base
 * binding bind its own views. It then looks up each required view by id, casts it where the
 * fragment field has a specific type, and stores it on the fragment. Every clickable view gets a
 * debouncing listener that forwards to the fragment's single onClicked(View), which tells the
 * buttons apart by the view it receives. unbind reverses all of this and must be called at most
 * once, after which the fragment holds no bound views.
 */
package com.obralix.music.ui.songs.selection;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.yalantis.ucrop.R;

public class SongSelectionFragment_ViewBinding extends BaseFragment_ViewBinding {
	/**
	 * The fragment being bound. unbind sets it to null, and that is how a second unbind call is
	 * detected.
	 */
	private SongSelectionFragment target;

	/**
	 * Clickable views are kept here, apart from the fragment's fields, so unbind can remove their
	 * listeners. tv_play, tv_delete and tv_more have no fragment field at all, so these fields are
	 * the only references to them.
	 */
	private View viewSelectAll;
	private View viewRemoveFrom;
	private View viewAddTo;
	private View viewUnfavorite;
	private View viewFavorites;
	private View viewAddToBlackList;
	private View viewClear;
	private View viewCheckAll;
	private View viewPlay;
	private View viewDelete;
	private View viewMore;

	/**
	 * Each Utils.findRequiredView call throws IllegalStateException, naming the description
	 * string, if the id is absent from source. A layout missing any of these views therefore fails
	 * at bind time rather than on first use.
	 */
	public SongSelectionFragment_ViewBinding(final SongSelectionFragment target, View source) {
		// Runs before any lookup here, so the base binding's views are bound first; unbind
		// releases them last.
		super(target, source);

		this.target = target;

		// Reused for each clickable view. It holds the untyped view long enough to cast it, keep
		// it for unbind and attach the listener.
		View view;
		target.ivMainBackground = Utils.findRequiredViewAsType(source, R.id.iv_main_bg, "field 'ivMainBackground'", ImageView.class);
		target.toolbar = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.toolbar, "field 'toolbar'", Toolbar.class);

		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.iv_select_all, "field 'ivSelectAll' and method 'onClicked'");
		// castView is used here instead of findRequiredViewAsType because the untyped view is
		// still needed for the listener. It throws IllegalStateException if the view is not an
		// AppCompatImageView.
		target.ivSelectAll = Utils.castView(view, com.toh.mp3.music.player.R.id.iv_select_all, "field 'ivSelectAll'", AppCompatImageView.class);
		viewSelectAll = view;
		// DebouncingOnClickListener ignores further clicks until the main thread re-enables it
		// after the current one, so a quick double tap calls onClicked once. doClick passes the
		// clicked view along, which lets onClicked switch on its id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});

		target.swipeRefreshSongs = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.swipe_refresh_layout, "field 'swipeRefreshSongs'", androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class);
		target.rvItems = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.rv_items, "field 'rvItems'", androidx.recyclerview.widget.RecyclerView.class);
		target.appBar = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.app_bar, "field 'appBar'", android.view.ViewGroup.class);
		target.containerBottom = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.ll_bottom_actions, "field 'containerBottom'", android.view.ViewGroup.class);

		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.tv_remove_from, "field 'itemRemoveFrom' and method 'onClicked'");
		// Stored as a plain View, so the fragment needs no cast to toggle or read it.
		target.itemRemoveFrom = view;
		viewRemoveFrom = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});

		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.tv_add_to, "field 'itemAddTo' and method 'onClicked'");
		target.itemAddTo = view;
		viewAddTo = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});

		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.tv_unfavorite, "field 'itemUnfavorite' and method 'onClicked'");
		target.itemUnfavorite = view;
		viewUnfavorite = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});

		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.tv_favorites, "field 'itemFavorites' and method 'onClicked'");
		target.itemFavorites = view;
		viewFavorites = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});

		target.container = Utils.findRequiredViewAsType(source, com.utility.R.id.container, "field 'container'", android.view.ViewGroup.class);
		target.emptyAdView = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.empty_view, "field 'emptyAdView'", com.obralix.music.ui.custom.EmptyAdView.class);
		target.nativeAdsContainer = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.native_ads_container, "field 'nativeAdsContainer'", android.view.ViewGroup.class);
		target.frAdTopContainer = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.fr_ad_top_container, "field 'frAdTopContainer'", android.view.ViewGroup.class);

		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.btnAddToBlackList, "field 'btnAddToBlackList' and method 'onClicked'");
		target.btnAddToBlackList = view;
		viewAddToBlackList = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});

		target.edtSearch = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.et_search, "field 'edtSearch'", android.widget.EditText.class);

		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.btnClear, "field 'ivClear' and method 'onClicked'");
		target.ivClear = Utils.castView(view, com.toh.mp3.music.player.R.id.btnClear, "field 'ivClear'", android.widget.ImageView.class);
		viewClear = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});

		target.layoutSearch = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.layoutSearch, "field 'layoutSearch'", android.view.ViewGroup.class);
		target.containerCheckAll = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.rl_actions, "field 'containerCheckAll'", android.view.ViewGroup.class);
		target.tvName = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.tv_group_name, "field 'tvName'", android.widget.TextView.class);
		target.tvPath = Utils.findRequiredViewAsType(source, com.toh.mp3.music.player.R.id.tv_group_path, "field 'tvPath'", android.widget.TextView.class);
		target.checkAll = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkAll'", android.widget.CheckBox.class);

		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.ll_check_all, "field 'llCheckAll' and method 'onClicked'");
		target.llCheckAll = Utils.castView(view, com.toh.mp3.music.player.R.id.ll_check_all, "field 'llCheckAll'", android.view.ViewGroup.class);
		viewCheckAll = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});

		// Play, delete and more are bound for clicks only. Their description says 'method' alone
		// because no fragment field receives them.
		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.tv_play, "method 'onClicked'");
		viewPlay = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});

		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.tv_delete, "method 'onClicked'");
		viewDelete = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});

		view = Utils.findRequiredView(source, com.toh.mp3.music.player.R.id.tv_more, "method 'onClicked'");
		viewMore = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View v) {
				target.onClicked(v);
			}
		});
	}

	/**
	 * Releases in three stages: the fragment fields, then the listeners on the kept views, then
	 * the base binding.
	 */
	@Override public void unbind() {
		SongSelectionFragment target = this.target;
		// A second call finds target already null and throws, so each binding may be unbound
		// exactly once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the fields, so the binding is already marked released even if a later
		// step throws.
		this.target = null;

		// Nulling these fields stops the fragment from holding the view hierarchy after unbinding.
		// Any fragment code that reads them afterwards sees null.
		target.ivMainBackground = null;
		target.toolbar = null;
		target.ivSelectAll = null;
		target.swipeRefreshSongs = null;
		target.rvItems = null;
		target.appBar = null;
		target.containerBottom = null;
		target.itemRemoveFrom = null;
		target.itemAddTo = null;
		target.itemUnfavorite = null;
		target.itemFavorites = null;
		target.container = null;
		target.emptyAdView = null;
		target.nativeAdsContainer = null;
		target.frAdTopContainer = null;
		target.btnAddToBlackList = null;
		target.edtSearch = null;
		target.ivClear = null;
		target.layoutSearch = null;
		target.containerCheckAll = null;
		target.tvName = null;
		target.tvPath = null;
		target.checkAll = null;
		target.llCheckAll = null;

		// Removing each listener drops the anonymous listener's reference to the fragment, which
		// it captured through the final target parameter.
		viewSelectAll.setOnClickListener(null);
		viewSelectAll = null;
		viewRemoveFrom.setOnClickListener(null);
		viewRemoveFrom = null;
		viewAddTo.setOnClickListener(null);
		viewAddTo = null;
		viewUnfavorite.setOnClickListener(null);
		viewUnfavorite = null;
		viewFavorites.setOnClickListener(null);
		viewFavorites = null;
		viewAddToBlackList.setOnClickListener(null);
		viewAddToBlackList = null;
		viewClear.setOnClickListener(null);
		viewClear = null;
		viewCheckAll.setOnClickListener(null);
		viewCheckAll = null;
		viewPlay.setOnClickListener(null);
		viewPlay = null;
		viewDelete.setOnClickListener(null);
		viewDelete = null;
		viewMore.setOnClickListener(null);
		viewMore = null;

		// Called last, mirroring the constructor, where the base binding ran first.
		super.unbind();
	}
}
