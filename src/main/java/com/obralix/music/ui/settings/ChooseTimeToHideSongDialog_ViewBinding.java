/*
 * Connects a ChooseTimeToHideSongDialog instance to the views of its inflated layout and later
 * disconnects them. The constructor looks up each required view by id in source, stores the typed
 * ones in the target's fields, and attaches click listeners that forward to the target's handler
 * methods. It also keeps its own reference to every view that received a listener. unbind may run
 * at most once after construction, and it clears both the target's fields and those listeners.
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

public class ChooseTimeToHideSongDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value is how unbind detects a second
   * call.
   */
  private ChooseTimeToHideSongDialog target;

  /**
   * These views are held only so unbind can remove the listeners attached to them. The target's
   * own fields are cleared separately.
   */
  private View rdManualInputView;

  private View etManualInputView;

  private View rdOptionTurnOff;

  private View rdOption1;

  private View rdOption2;

  private View rdOption3;

  private View rdOption4;

  private View rdOption5;

  public ChooseTimeToHideSongDialog_ViewBinding(ChooseTimeToHideSongDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error carrying the quoted description if the id is absent
    // from source or the view has the wrong type, so the layout must contain every id used here.
    target.radioGroupOption = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroupOption'", RadioGroup.class);
    // One lookup serves both the field and the click handler, so the same RadioButton is stored
    // and wired.
    view = Utils.findRequiredView(source, R.id.rd_other, "field 'rdManualInput' and method 'onOptionOther'");
    target.rdManualInput = Utils.castView(view, R.id.rd_other, "field 'rdManualInput'", RadioButton.class);
    rdManualInputView = view;
    // The debouncing listener drops a click that arrives before the previous debounced click has
    // been released on the main thread, so a quick double tap does not run onOptionOther twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOptionOther();
      }
    });
    // The edit field gets a click handler as well as a field, so a tap on it reaches onClickEdit
    // instead of only focusing it.
    view = Utils.findRequiredView(source, R.id.et_orther, "field 'etManualInput' and method 'onClickEdit'");
    target.etManualInput = Utils.castView(view, R.id.et_orther, "field 'etManualInput'", EditText.class);
    etManualInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickEdit();
      }
    });
    // The six fixed options share one handler. Passing the clicked view lets onOptionChoose tell
    // them apart.
    view = Utils.findRequiredView(source, R.id.rd_option_turn_off, "method 'onOptionChoose'");
    rdOptionTurnOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOptionChoose(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_1, "method 'onOptionChoose'");
    rdOption1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOptionChoose(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_2, "method 'onOptionChoose'");
    rdOption2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOptionChoose(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_3, "method 'onOptionChoose'");
    rdOption3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOptionChoose(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_4, "method 'onOptionChoose'");
    rdOption4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOptionChoose(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_option_5, "method 'onOptionChoose'");
    rdOption5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOptionChoose(clicked);
      }
    });
    // The list order is the turn-off option first, then options 1 to 5, so an index into
    // listRadioButton identifies the option. These are the same views wired above, looked up a
    // second time.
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
    ChooseTimeToHideSongDialog target = this.target;
    // A second unbind is rejected with an exception rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroupOption = null;
    target.rdManualInput = null;
    target.etManualInput = null;
    target.listRadioButton = null;

    // Listeners are removed before the references are dropped, because afterwards this object
    // could no longer reach the views to detach them.
    rdManualInputView.setOnClickListener(null);
    rdManualInputView = null;
    etManualInputView.setOnClickListener(null);
    etManualInputView = null;
    rdOptionTurnOff.setOnClickListener(null);
    rdOptionTurnOff = null;
    rdOption1.setOnClickListener(null);
    rdOption1 = null;
    rdOption2.setOnClickListener(null);
    rdOption2 = null;
    rdOption3.setOnClickListener(null);
    rdOption3 = null;
    rdOption4.setOnClickListener(null);
    rdOption4 = null;
    rdOption5.setOnClickListener(null);
    rdOption5 = null;
  }
}
