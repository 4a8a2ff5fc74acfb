/*
 * Connects a NewDialogAudioFocusLevel instance to the views of its dialog layout and later
 * disconnects them. The constructor looks up each required view by id, assigns the text, checkbox
 * and group fields, and registers a check-change listener on each of the five radio buttons that
 * forwards the button to the target's onCheckChanged. It keeps its own references to those five
 * buttons so unbind can remove the listeners. unbind must be called at most once.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class NewDialogAudioFocusLevel_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null here marks the bindings as already released.
   */
  private NewDialogAudioFocusLevel target;

  /**
   * These buttons are held only so unbind can detach their check listeners.
   */
  private View rdLevel0;

  private View rdLevel1;

  private View rdLevel2;

  private View rdLevel3;

  private View rdLevel4;

  public NewDialogAudioFocusLevel_ViewBinding(NewDialogAudioFocusLevel target, View source) {
    this.target = target;

    View view;
    // Every lookup is required, so a missing id or a view of another type fails here with an error
    // that quotes the field or method description.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
    target.tvLevelDesc = Utils.findRequiredViewAsType(source, R.id.tv_level_desc, "field 'tvLevelDesc'", TextView.class);
    target.tvDesc1 = Utils.findRequiredViewAsType(source, R.id.tv_description1, "field 'tvDesc1'", TextView.class);
    target.tvDesc2 = Utils.findRequiredViewAsType(source, R.id.tv_description2, "field 'tvDesc2'", TextView.class);
    target.tvDesc3 = Utils.findRequiredViewAsType(source, R.id.tv_description3, "field 'tvDesc3'", TextView.class);
    target.cbResume = Utils.findRequiredViewAsType(source, R.id.cb_resume, "field 'cbResume'", CheckBox.class);
    // The view is cast to CompoundButton to register a check listener, so the layout must use a
    // checkable view for each of these ids.
    view = Utils.findRequiredView(source, R.id.rd_0, "method 'onCheckChanged'");
    rdLevel0 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The listener fires for both checking and unchecking, including programmatic changes, and
        // the isChecked flag is not passed on, so the target tells a user tap apart by isPressed.
        // castParam narrows the button to RadioButton and fails with a message naming both methods
        // if the cast does not hold.
        target.onCheckChanged(Utils.castParam(button, "onCheckedChanged", 0, "onCheckChanged", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_1, "method 'onCheckChanged'");
    rdLevel1 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(Utils.castParam(button, "onCheckedChanged", 0, "onCheckChanged", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_2, "method 'onCheckChanged'");
    rdLevel2 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(Utils.castParam(button, "onCheckedChanged", 0, "onCheckChanged", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_3, "method 'onCheckChanged'");
    rdLevel3 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(Utils.castParam(button, "onCheckedChanged", 0, "onCheckChanged", 0, RadioButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_4, "method 'onCheckChanged'");
    rdLevel4 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckChanged(Utils.castParam(button, "onCheckedChanged", 0, "onCheckChanged", 0, RadioButton.class));
      }
    });
    // The list holds rd_0 through rd_4 in that order, so index i matches the AudioFocusLevel with
    // ordinal i. These are the same buttons wired above, fetched again.
    target.listRadioButton = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rd_0, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_1, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_2, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_3, "field 'listRadioButton'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rd_4, "field 'listRadioButton'", RadioButton.class));
  }

  @Override
  public void unbind() {
    NewDialogAudioFocusLevel target = this.target;
    // Calling unbind a second time is rejected with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's fields are nulled first. The listeners are then removed while the stored button
    // references are still available.
    target.radioGroup = null;
    target.tvLevel = null;
    target.tvLevelDesc = null;
    target.tvDesc1 = null;
    target.tvDesc2 = null;
    target.tvDesc3 = null;
    target.cbResume = null;
    target.listRadioButton = null;

    ((CompoundButton) rdLevel0).setOnCheckedChangeListener(null);
    rdLevel0 = null;
    ((CompoundButton) rdLevel1).setOnCheckedChangeListener(null);
    rdLevel1 = null;
    ((CompoundButton) rdLevel2).setOnCheckedChangeListener(null);
    rdLevel2 = null;
    ((CompoundButton) rdLevel3).setOnCheckedChangeListener(null);
    rdLevel3 = null;
    ((CompoundButton) rdLevel4).setOnCheckedChangeListener(null);
    rdLevel4 = null;
  }
}
