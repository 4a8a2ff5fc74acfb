/*
 * Connects the activity's search field, search layout, delete button, toolbar and list to their
 * views, sends search text changes and delete clicks to the activity's handlers, and undoes all of
 * it in unbind. The constructor keeps the edit text, its watcher and the delete button in fields
 * so that unbind can remove exactly those listeners. unbind may run only once.
 */
package com.obralix.music.ui.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ChooseContactActivity_ViewBinding extends BaseActivity_ViewBinding {
	private ChooseContactActivity target;

	private View editTextView;
	private TextWatcher textWatcher;

	private View deleteButtonView;

	public ChooseContactActivity_ViewBinding(ChooseContactActivity target, View source) {
		super(target, source);
		this.target = target;

		View view;
		// Each required lookup throws if the id is missing from the layout. The quoted text names
		// the field and methods in that error.
		view = Utils.findRequiredView(source, R.id.search_filter,
				"field 'mEditText', method 'onTextChanged', and method 'afterTextChanged'");
		target.mEditText = Utils.castView(view, R.id.search_filter, "field 'mEditText'", AutoCompleteTextView.class);
		editTextView = view;
		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both activity handlers run from this one callback. onTextChanged first shows or
				// hides the delete button, then afterTextChanged re-queries contacts with the same
				// text cast to Editable.
				target.onTextChanged(s, start, before, count);
				target.afterTextChanged(Utils.castParam(s, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		((TextView) view).addTextChangedListener(textWatcher);
		target.mLayoutSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mLayoutSearch'",
				LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.btn_delete_search, "field 'mDeleteBtn' and method 'onClick'");
		target.mDeleteBtn = Utils.castView(view, R.id.btn_delete_search, "field 'mDeleteBtn'", ImageView.class);
		deleteButtonView = view;
		// The debouncing listener drops a click that arrives before the previous one has finished
		// dispatching, so a quick double tap clears the field only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'mToolbar'", Toolbar.class);
		target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
	}

	@Override
	public void unbind() {
		ChooseContactActivity target = this.target;
		// A second unbind fails here because the first one set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mEditText = null;
		target.mLayoutSearch = null;
		target.mDeleteBtn = null;
		target.mToolbar = null;
		target.mListView = null;

		((TextView) editTextView).removeTextChangedListener(textWatcher);
		textWatcher = null;
		editTextView = null;

		deleteButtonView.setOnClickListener(null);
		deleteButtonView = null;

		super.unbind();
	}
}
