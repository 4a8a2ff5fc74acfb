/*
 * Binds the track limit dialog's layout to SmartPlayListTracking: the preset radio group, the
 * custom radio and the custom text field become fields, and nine views get click listeners. Each
 * listener is a DebouncingOnClickListener that drops rapid repeat taps and forwards to one
 * handler: the custom radio to onOptionOther, the text field to onClickEdit, and each of the seven
 * presets to onOptionChoose with the tapped view. Required lookups throw if the layout lacks an
 * id. unbind clears the fields and listeners and can run only once.
 */
package com.obralix.music.ui.settings.display;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class SmartPlayListTracking_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the binding as already released.
   */
  private SmartPlayListTracking target;

  /**
   * Each clickable view is kept here only so unbind can remove its listener.
   */
  private View viewCustomInput;

  private View viewCustomRadio;

  private View viewToday;

  private View viewThisWeek;

  private View viewThreeMonths;

  private View viewMonth;

  private View viewSixMonths;

  private View viewYear;

  private View viewForever;

  @UiThread
  public SmartPlayListTracking_ViewBinding(SmartPlayListTracking target, View source) {
    this.target = target;

    View view;
    target.radioGroupOption = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroupOption'", RadioGroup.class);
    // The custom radio is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.rd_custom, "field 'radCustom' and method 'onOptionOther'");
    target.radCustom = Utils.castView(view, R.id.rd_custom, "field 'radCustom'", RadioButton.class);
    viewCustomRadio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // No view is passed; onOptionOther works on the bound fields directly.
        target.onOptionOther();
      }
    });
    // Setting a click listener makes the field clickable, so taps reach onClickEdit even while
    // resetCustomInput has made it non-focusable.
    view = Utils.findRequiredView(source, R.id.edt_custom, "field 'etManualInput' and method 'onClickEdit'");
    target.etManualInput = Utils.castView(view, R.id.edt_custom, "field 'etManualInput'", EditText.class);
    viewCustomInput = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    // The presets are click targets only, with no field in the target; onOptionChoose tells them
    // apart by the id of the view passed in.
    view = Utils.findRequiredView(source, R.id.rd_today, "method 'onOptionChoose'");
    viewToday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_this_week, "method 'onOptionChoose'");
    viewThisWeek = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_month, "method 'onOptionChoose'");
    viewMonth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_3_month, "method 'onOptionChoose'");
    viewThreeMonths = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_6_month, "method 'onOptionChoose'");
    viewSixMonths = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_year, "method 'onOptionChoose'");
    viewYear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_forever, "method 'onOptionChoose'");
    viewForever = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionChoose(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SmartPlayListTracking target = this.target;
    // A second call throws instead of failing on the already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroupOption = null;
    target.radCustom = null;
    target.etManualInput = null;

    // Removing the listeners drops the views' references back to the dialog object.
    viewCustomRadio.setOnClickListener(null);
    viewCustomRadio = null;
    viewCustomInput.setOnClickListener(null);
    viewCustomInput = null;
    viewToday.setOnClickListener(null);
    viewToday = null;
    viewThisWeek.setOnClickListener(null);
    viewThisWeek = null;
    viewMonth.setOnClickListener(null);
    viewMonth = null;
    viewThreeMonths.setOnClickListener(null);
    viewThreeMonths = null;
    viewSixMonths.setOnClickListener(null);
    viewSixMonths = null;
    viewYear.setOnClickListener(null);
    viewYear = null;
    viewForever.setOnClickListener(null);
    viewForever = null;
  }
}
