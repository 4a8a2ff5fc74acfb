/*
 * Connects a BaseSectionViewHolder to its item view: it looks up the list and header views by id,
 * assigns them to the holder's fields and wires the more button to onMoreViewClicked. unbind
 * reverses this by clearing the fields and the button's listener, and it may run only once.
 */
package com.obralix.music.ui.home.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class BaseSectionViewHolder_ViewBinding implements Unbinder {
  private BaseSectionViewHolder target;

  private View viewBtMore;

  public BaseSectionViewHolder_ViewBinding(final BaseSectionViewHolder target, View source) {
    this.target = target;

    View view;
    target.rvView = Utils.findRequiredViewAsType(source, R.id.rv_view, "field 'rvView'", RecyclerView.class);
    target.tvHeader = Utils.findRequiredViewAsType(source, R.id.tv_header, "field 'tvHeader'", TextView.class);
    // findRequiredView throws if the layout has no view with this id, so every section layout
    // needs a more button.
    view = Utils.findRequiredView(source, R.id.bt_more, "method 'onMoreViewClicked'");
    viewBtMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BaseSectionViewHolder target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvView = null;
    target.tvHeader = null;

    viewBtMore.setOnClickListener(null);
    viewBtMore = null;
  }
}
