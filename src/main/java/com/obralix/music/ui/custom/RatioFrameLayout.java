/*
 * Frame layout that forces its own size to a width-to-height ratio and then measures each child
 * exactly against that size. The constructor reads the ratio and fit mode from attrIds158, falling
 * back to 1 and fit for values out of range. onMeasure takes the size the parent offers and either
 * derives one side from the other or shrinks one side, depending on the mode. setRatio changes the
 * ratio at runtime and asks for a new layout pass.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.config.StyleableAttrs;

public class RatioFrameLayout extends FrameLayout {

	/**
	 * Width divided by height; the constructor replaces values at or below zero with 1 so the
	 * divisions in onMeasure stay finite.
	 */
	float ratio = 1.f;
	// 0: fit, 1: height follows width, 2: width follows height
	int fitMode = 0;

	public RatioFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.attrIds158, defStyleAttr, 0);
		ratio = typedArray.getFloat(0, 1.f);
		fitMode = typedArray.getInt(1, 0);
		// Unknown modes fall back to fit, so the switch in onMeasure always matches a case for
		// values set here.
		if(fitMode < 0 || fitMode > 2) {
			fitMode = 0;
		}
        ratio = (ratio <= 0) ? 1 : ratio;
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		switch (fitMode){
			case 2:
				// Example: ratio 1.5 with height 200 gives width 300, even if the parent offered
				// less.
				width = (int) (ratio * height);
				break;
			case 1:
				height = (int) (width / ratio);
				break;
			case 0:
				// Fit keeps the ratio inside the offered box. Example: ratio 2 with 300x200
				// offered gives 2*200=400, which exceeds 300, so height becomes 300/2=150 and the
				// size is 300x150.
				int specWidth = (int)(ratio * height);
				if(specWidth <= width) {
					width = specWidth;
				} else {
					height = (int) (width / ratio);
				}
				break;
		}
		setMeasuredDimension(width, height);
		// Both specs are EXACTLY the computed size, so getChildMeasureSpec caps wrap_content
		// children at the space left and gives fixed-size children their own size.
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// Measure children against the computed size, allowing for padding and margins
		final int count = getChildCount();
		for (int i = 0; i < count; ++i)	{
			final View view = getChildAt(i);
			// The cast relies on FrameLayout's layout params, which carry margins.
			MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
			int childHeight = lp.height;
			// match_parent children fill the computed height minus padding and margins, clamped at
			// zero.
			if (childHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
				int maxHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom() -
						lp.topMargin - lp.bottomMargin);
				childHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
			} else {
				childHeight = getChildMeasureSpec(
						childHeightMeasureSpec,
						getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin,
						childHeight);
			}

			int childWidth = lp.width;
			if (childWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
				int maxWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight() -
						lp.leftMargin - lp.rightMargin);
				childWidth = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
			} else {
				childWidth = getChildMeasureSpec(
						childWidthMeasureSpec,
						getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
						childWidth);
			}
			view.measure(childWidth, childHeight);
		}
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
		// requestLayout reruns onMeasure with the new ratio, and invalidate redraws the view.
		requestLayout();
		invalidate();
	}
}
