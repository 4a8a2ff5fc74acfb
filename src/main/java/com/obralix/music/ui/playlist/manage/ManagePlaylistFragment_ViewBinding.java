/*
 * Connects ManagePlaylistFragment's annotated fields to views in the inflated layout. The
 * constructor first lets the base binding bind its own views, then looks up each id, casts it to
 * the expected type and assigns it to the fragment. unbind clears the saved target, sets every
 * field back to null and chains to the base, so one binding can be cleared only once.
 */
package com.obralix.music.ui.playlist.manage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class ManagePlaylistFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ManagePlaylistFragment target;

  public ManagePlaylistFragment_ViewBinding(ManagePlaylistFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup is required; a missing view or wrong type fails here, and the quoted field name
    // identifies it in the error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshPlaylist = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshPlaylist'", SwipeRefreshLayout.class);
    target.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.rv_items, "field 'rvPlaylist'", RecyclerView.class);
    target.tvTotalItems = Utils.findRequiredViewAsType(source, R.id.tv_total_items, "field 'tvTotalItems'", TextView.class);
    target.ivSelectAll = Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'ivSelectAll'", AppCompatImageView.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'btnDelete'", AppCompatTextView.class);
    target.btnBackup = Utils.findRequiredViewAsType(source, R.id.tv_backup, "field 'btnBackup'", AppCompatTextView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.llManageInfo = Utils.findRequiredViewAsType(source, R.id.ll_manage_info, "field 'llManageInfo'", ViewGroup.class);
    target.llBottomActions = Utils.findRequiredViewAsType(source, R.id.ll_bottom_actions, "field 'llBottomActions'", ViewGroup.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ManagePlaylistFragment target = this.target;
    // A second unbind throws instead of silently clearing fields of a fragment that may have been
    // rebound since.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment's null checks, such as the one in hideLoadingProgress,
    // see the views as gone.
    target.toolbar = null;
    target.swipeRefreshPlaylist = null;
    target.rvPlaylist = null;
    target.tvTotalItems = null;
    target.ivSelectAll = null;
    target.btnDelete = null;
    target.btnBackup = null;
    target.emptyAdView = null;
    target.llManageInfo = null;
    target.llBottomActions = null;
    target.frAdTopContainer = null;
    target.frBottomNativeAd = null;

    // The base binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
