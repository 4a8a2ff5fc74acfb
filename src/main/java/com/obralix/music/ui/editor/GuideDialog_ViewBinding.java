package com.obralix.music.ui.editor;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class GuideDialog_ViewBinding implements Unbinder {

	// The binding is unusable: it looks up the check box and then always throws.
	public GuideDialog_ViewBinding(GuideDialog target, View source) {
		CheckBox checkButton = Utils.castView(Utils.findRequiredView(source, R.id.check_show,
				"field 'mCheckButton' and method 'onCheck'"), R.id.check_show, "field 'mCheckButton'", CheckBox.class);
		throw null;
	}

	/**
	 * Always throws, since the constructor never completes and no binding exists to clear.
	 */
	@Override
	public void unbind() {
		throw new IllegalStateException("Bindings already cleared.");
	}
}
