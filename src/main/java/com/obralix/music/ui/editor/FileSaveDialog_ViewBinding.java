/*
 * Binds the dialog's type spinner, filename field and clear button to views in source. Filename
 * edits go to onTextChanged, clear and save clicks go to onSave, and cancel clicks go to onCancel.
 * Every view that gets a listener is kept in a field so unbind can detach it. unbind clears the
 * dialog's fields and may run only once.
 */
package com.obralix.music.ui.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class FileSaveDialog_ViewBinding implements Unbinder {
	private FileSaveDialog target;

	private View filenameView;
	private TextWatcher filenameWatcher;

	private View clearButtonView;

	private View saveButtonView;

	private View cancelButtonView;

	public FileSaveDialog_ViewBinding(FileSaveDialog target, View source) {
		this.target = target;

		View view;
		// Any missing view makes these lookups throw during construction, and the error names the
		// field or method.
		target.mTypeSpinner = Utils.findRequiredViewAsType(source, R.id.ringtone_type, "field 'mTypeSpinner'",
				Spinner.class);
		view = Utils.findRequiredView(source, R.id.filename,
				"field 'mFilename' and method 'onTextChanged'");
		target.mFilename = Utils.castView(view, R.id.filename, "field 'mFilename'", EditText.class);
		filenameView = view;
		filenameWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the during-change callback is forwarded; the before and after callbacks
				// stay empty.
				target.onTextChanged(s, start, before, count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		((TextView) view).addTextChangedListener(filenameWatcher);
		// The clear button goes to onSave just like the save button, and onSave receives the
		// clicked view, whichever of the two it is.
		view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onSave'");
		target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageButton.class);
		clearButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSave(v);
			}
		});
		// The save and cancel buttons have no dialog field; their views are held here only so
		// unbind can detach them.
		view = Utils.findRequiredView(source, R.id.save, "method 'onSave'");
		saveButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSave(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancel'");
		cancelButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCancel(v);
			}
		});
	}

	@Override
	public void unbind() {
		FileSaveDialog target = this.target;
		// A second call fails here because the first one set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTypeSpinner = null;
		target.mFilename = null;
		target.btnClear = null;

		((TextView) filenameView).removeTextChangedListener(filenameWatcher);
		filenameWatcher = null;
		filenameView = null;

		clearButtonView.setOnClickListener(null);
		clearButtonView = null;

		saveButtonView.setOnClickListener(null);
		saveButtonView = null;

		cancelButtonView.setOnClickListener(null);
		cancelButtonView = null;
	}
}
