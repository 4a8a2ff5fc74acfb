/*
 * Connects a ChooseSizeIgnoreSongDialog to its inflated layout. The constructor looks up each
 * required view, assigns the dialog's view fields and attaches click listeners that forward to the
 * dialog's handlers, and unbind reverses all of this. The six option buttons share onOptionChoose,
 * which tells them apart by the clicked view's id, while the manual radio button and the edit
 * field each have their own handler. Each view that gets a listener is kept in a field so that
 * unbind can detach it.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class ChooseSizeIgnoreSongDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value marks the binding as already released.
   */
  private ChooseSizeIgnoreSongDialog target;

  /**
   * Each view field holds a view that was given a click listener, kept only so unbind can remove
   * that listener.
   */
  private View view2131362264;

  private View view2131363457;

  private View view2131363452;

  private View view2131363453;

  private View view2131363454;

  private View view2131363455;

  private View view2131363456;

  private View view2131363458;

  public ChooseSizeIgnoreSongDialog_ViewBinding(final ChooseSizeIgnoreSongDialog target,
      View source) {
    this.target = target;

    View view;
    // The required lookups fail with the description text when source lacks the id, so a layout
    // missing any of these views fails here at bind time.
    target.radioGroupOption = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroupOption'", RadioGroup.class);
    // The same view serves as the rdManualInput field and as the click source for onOptionOther.
    view = Utils.findRequiredView(source, R.id.rd_other, "field 'rdManualInput' and method 'onOptionOther'");
    target.rdManualInput = Utils.castView(view, R.id.rd_other, "field 'rdManualInput'", RadioButton.class);
    view2131363458 = view;
    // Clicks pass through ButterKnife's debouncing listener, which filters rapid repeat clicks
    // before doClick is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionOther();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_orther, "field 'etManualInput' and method 'onClickEdit'");
    target.etManualInput = Utils.castView(view, R.id.et_orther, "field 'etManualInput'", EditText.class);
    view2131362264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_turn_off, "method 'onOptionChoose'");
    view2131363457 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing the clicked view lets onOptionChoose pick the size from its id.
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_1, "method 'onOptionChoose'");
    view2131363452 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_2, "method 'onOptionChoose'");
    view2131363453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_3, "method 'onOptionChoose'");
    view2131363454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_4, "method 'onOptionChoose'");
    view2131363455 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_5, "method 'onOptionChoose'");
    view2131363456 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    // The list order fixes the indexes that applySelectedSize relies on: turn-off first, then
    // options 1 to 5. Every view here is required, so the null filter drops no entry.
    target.listRadioButton = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rd_option_turn_off, "field 'listRadioButton'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.rd_option_1, "field 'listRadioButton'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.rd_option_2, "field 'listRadioButton'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.rd_option_3, "field 'listRadioButton'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.rd_option_4, "field 'listRadioButton'", RadioButton.class),
        Utils.findRequiredViewAsType(source, R.id.rd_option_5, "field 'listRadioButton'", RadioButton.class));
  }

  @Override
  public void unbind() {
    ChooseSizeIgnoreSongDialog target = this.target;
    // A second call to unbind fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the dialog's null-checked helpers, such as clearManualInputFocus and the posted
    // uncheck calls, do nothing.
    target.radioGroupOption = null;
    target.rdManualInput = null;
    target.etManualInput = null;
    target.listRadioButton = null;

    // Listeners are detached so the views no longer reach the dialog through them.
    view2131363458.setOnClickListener(null);
    view2131363458 = null;
    view2131362264.setOnClickListener(null);
    view2131362264 = null;
    view2131363457.setOnClickListener(null);
    view2131363457 = null;
    view2131363452.setOnClickListener(null);
    view2131363452 = null;
    view2131363453.setOnClickListener(null);
    view2131363453 = null;
    view2131363454.setOnClickListener(null);
    view2131363454 = null;
    view2131363455.setOnClickListener(null);
    view2131363455 = null;
    view2131363456.setOnClickListener(null);
    view2131363456 = null;
  }
}
