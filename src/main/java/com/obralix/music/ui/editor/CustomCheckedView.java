/*
 * Compound view that shows an icon and a label, both tinted with either a checked or an unchecked
 * color. The constructor reads the label, icon and both colors from XML attributes and inflates
 * the child layout. onFinishInflate then applies the icon and label and forces the unchecked look.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.toh.mp3.music.player.R;
import com.obralix.music.utils.ImageTintUtils;

import app.config.StyleableAttrs;

public class CustomCheckedView extends FrameLayout {
	/**
	 * Starts true so that setChecked(false) in onFinishInflate gets past the no-change guard and
	 * actually paints the unchecked colors. For the same reason, setChecked(true) before inflation
	 * finishes does nothing.
	 */
	private boolean checked = true;
	private ImageView imageView;
	private TextView textView;
	private String text;
	private Drawable icon;
	private final int checkedColor;
	private final int uncheckedColor;

	public CustomCheckedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, com.toh.mp3.music.player.R.styleable.CustomCheckedView);
		text = typedArray.getString(2);
		icon = typedArray.getDrawable(1);
		uncheckedColor = typedArray.getColor(3, Color.WHITE);
		checkedColor = typedArray.getColor(0, 0xffe58422);

		LayoutInflater.from(context).inflate(R.layout.custom_check_button, this);
		imageView = findViewById(R.id.image_view);
		textView = findViewById(R.id.text_view);
		typedArray.recycle();
	}

	public void setChecked(boolean checked) {
		// Returns early when the state is unchanged, so colors are repainted only on a real
		// change.
		if (this.checked == checked) return;
		this.checked = checked;
		if (checked) {
			ImageTintUtils.setTint(imageView, checkedColor);
			textView.setTextColor(checkedColor);
		} else {
			ImageTintUtils.setTint(imageView, uncheckedColor);
			textView.setTextColor(uncheckedColor);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView.setImageDrawable(icon);
		textView.setText(text);
		setChecked(false);
	}
}
