/*
 * Connects the fragment's @BindView fields to views in its inflated layout and clears them again;
 * this is ButterKnife's Unbinder for DirectoryFragment. The base class binds and clears the base
 * fragment's own fields.
 */
package com.obralix.music.ui.folder.tree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class DirectoryFragment_ViewBinding extends BaseFragment_ViewBinding {
  private DirectoryFragment target;

  /**
   * The base bindings come first, then each field by id. A missing id or a view of the wrong type
   * throws an error that names the field.
   */
  public DirectoryFragment_ViewBinding(DirectoryFragment target, View source) {
    super(target, source);

    this.target = target;

    target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rv_audio, "field 'rvFolder'", RecyclerView.class);
    target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
    target.tvCurrentPath = Utils.findRequiredViewAsType(source, R.id.tv_current_path, "field 'tvCurrentPath'", TextView.class);
    target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_container, "field 'rootView'", ViewGroup.class);
    target.frBottomNativeAds = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAds'", ViewGroup.class);
    target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
    target.frMiniPlayerContainer = Utils.findRequiredViewAsType(source, R.id.fr_mini_player_container, "field 'frMiniPlayerContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    DirectoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFolder = null;
    target.swipeRefreshFolders = null;
    target.tvCurrentPath = null;
    target.emptyAdView = null;
    target.tvTitle = null;
    target.toolbar = null;
    target.rootView = null;
    target.frBottomNativeAds = null;
    target.frAdTopContainer = null;
    target.frMiniPlayerContainer = null;

    super.unbind();
  }
}
