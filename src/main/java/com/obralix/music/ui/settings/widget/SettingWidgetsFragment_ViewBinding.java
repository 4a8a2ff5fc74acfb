/*
 * Connects the fragment's three ButterKnife fields to views in the inflated layout and releases
 * them again. Utils.findRequiredViewAsType throws when an id is missing or has the wrong type, and
 * the quoted field name is used in that error message.
 */
package com.obralix.music.ui.settings.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class SettingWidgetsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SettingWidgetsFragment target;

  public SettingWidgetsFragment_ViewBinding(SettingWidgetsFragment target, View source) {
    super(target, source);
    this.target = target;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.frBottomNativeAd = Utils.findRequiredViewAsType(source, R.id.fr_bottom_native_ads, "field 'frBottomNativeAd'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    SettingWidgetsFragment target = this.target;
    // A second unbind throws, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.frBottomNativeAd = null;

    // The parent binding is released only after this class's own fields are cleared.
    super.unbind();
  }
}
