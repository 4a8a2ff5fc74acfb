/*
 * Panel inflated into a FrameLayout, with a check box bound by ButterKnife whose taps are logged
 * as click events.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.toh.mp3.music.player.R;
import com.obralix.music.firebase.events.screen_event.audio.AudioEditEv;

import analytics.FirebaseEvents;

public class GuideView extends FrameLayout {
	private Context context;
	private View contentView;

	@BindView(R.id.check_show)
	CheckBox mCheckButton;

	public GuideView(Context context) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_guide_editor_, this);
		this.context = context;

		// Binding has to follow the inflate, because the check box exists only once the layout has
		// been added to this view.
		ButterKnife.bind(this);
		this.context = context;
	}

	public void hideCheckButton(boolean isHide) {
		// Only ever hides the box. Passing false leaves the visibility as it is, so nothing here
		// shows a hidden box again.
		if (isHide) mCheckButton.setVisibility(View.GONE);
	}

	@OnClick(R.id.check_show)
	public void onCheck(View view) {
		// Runs after the click has toggled the box, so isChecked reports the new state: a checked
		// box logs the check event, an unchecked one logs the uncheck event.
		FirebaseEvents.logClickEvent(mCheckButton.isChecked() ? AudioEditEv.POPUP_GUIDE_CHECK_NOT_RESHOW :
				AudioEditEv.POPUP_GUIDE_UNCHECK_NOT_RESHOW);
	}
}
