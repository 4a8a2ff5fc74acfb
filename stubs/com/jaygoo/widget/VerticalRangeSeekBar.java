// Stand-in for com.jaygoo.widget.VerticalRangeSeekBar (RangeSeekBar; not served on Maven Central):
// the seek bar laid out bottom to top.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class VerticalRangeSeekBar extends RangeSeekBar {

    public VerticalRangeSeekBar(Context context) {
        super(context);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float fraction(float x, float y) {
        int length = getHeight() - getPaddingTop() - getPaddingBottom();
        return length <= 0 ? 0f : (getHeight() - getPaddingBottom() - y) / length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(-90f, getWidth() / 2f, getHeight() / 2f);
        canvas.translate((getWidth() - getHeight()) / 2f, (getHeight() - getWidth()) / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
