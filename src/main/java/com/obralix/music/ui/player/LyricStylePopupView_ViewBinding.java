/*
 * Finds the lyric-style popup's two color rows, preview text and seek bar in the source view and
 * stores them in the target's fields; unbind() nulls those fields and throws IllegalStateException
 * if called a second time.
 */
package com.obralix.music.ui.player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class LyricStylePopupView_ViewBinding implements Unbinder {
	private LyricStylePopupView target;

	public LyricStylePopupView_ViewBinding(LyricStylePopupView target, View source) {
		this.target = target;

		// Each lookup throws IllegalStateException naming the quoted field if the id is missing or
		// the view has another type.
		target.llColor1 = Utils.findRequiredViewAsType(source, R.id.ll_colors_1, "field 'llColor1'", LinearLayout.class);
		target.llColor2 = Utils.findRequiredViewAsType(source, R.id.ll_colors_2, "field 'llColor2'", LinearLayout.class);
		target.tvPreview = Utils.findRequiredViewAsType(source, R.id.tv_preview, "field 'tvPreview'", TextView.class);
		target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'mSeekBar'", SeekBar.class);
	}

	@Override
	public void unbind() {
		LyricStylePopupView target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.llColor1 = null;
		target.llColor2 = null;
		target.tvPreview = null;
		target.mSeekBar = null;
	}
}
