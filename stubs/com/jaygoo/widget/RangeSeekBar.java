// Stand-in for com.jaygoo.widget.RangeSeekBar (RangeSeekBar; not served on Maven Central): a
// single-thumb seek bar over [min, max] with a step, drawn as a track and a thumb.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0f;
    private float max = 100f;
    private float step = 0f;
    private float value = 0f;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x66FFFFFF);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = Math.max(min, max);
        // In the jaygoo RangeSeekBar, minInterval is the smallest gap allowed between its two
        // thumbs. This stub has one thumb and uses minInterval as a step, rounding each value to
        // the nearest multiple of it above min.
        this.step = minInterval;
        setValue(value, false);
    }

    public void setProgress(float value) {
        setValue(value, false);
    }

    private void setValue(float v, boolean fromUser) {
        float clamped = Math.max(min, Math.min(max, v));
        if (step > 0f) clamped = min + Math.round((clamped - min) / step) * step;
        value = clamped;
        invalidate();
        if (listener != null) listener.onRangeChanged(this, value, value, fromUser);
    }

    /**
     * Fraction of the range along the bar, 0 at the start.
     */
    protected float fraction(float x, float y) {
        int length = getWidth() - getPaddingLeft() - getPaddingRight();
        return length <= 0 ? 0f : (x - getPaddingLeft()) / length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float f = Math.max(0f, Math.min(1f, fraction(event.getX(), event.getY())));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this, true);
                setValue(min + f * (max - min), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(min + f * (max - min), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setValue(min + f * (max - min), true);
                if (listener != null) listener.onStopTrackingTouch(this, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * wrap_content: as high as a finger's touch (48dp), not the whole room a plain View takes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int touch = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(touch + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    protected float valueFraction() {
        return max > min ? (value - min) / (max - min) : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        canvas.drawRect(left, cy - 2, right, cy + 2, trackPaint);
        canvas.drawCircle(left + valueFraction() * (right - left), cy, Math.min(cy, 16f), thumbPaint);
    }
}
