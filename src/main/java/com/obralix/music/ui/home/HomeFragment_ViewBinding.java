/*
 * ButterKnife binding for the home fragment: after the base binding it looks up the required
 * recycler view and ad container in the inflated layout and assigns them to the fragment, and
 * unbind clears them before the base class clears its own.
 */
package com.obralix.music.ui.home;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class HomeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    super(target, source);
    this.target = target;

    target.rvDataSection = Utils.findRequiredViewAsType(source, R.id.rv_data_section, "field 'rvDataSection'", RecyclerView.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.container_ad, "field 'adContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.rvDataSection = null;
    target.adContainer = null;

    super.unbind();
  }
}
