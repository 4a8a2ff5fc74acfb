/*
 * Draws progress as a ring and turns touches into progress. The setters keep max above zero and
 * clamp progress to 0..max. onDraw turns progress into a clockwise sweep from the top and puts a
 * dot at its end. Touch handling takes the touch's angle around the centre and sets progress from
 * it on down and move. Touch changes report fromUser true; setProgress reports false.
 */
package com.obralix.music.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round seek bar of the player's circle theme: a full-circle track, the played arc from the top
 * going clockwise, and a pointer at the arc's end that the user drags.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float max = 100f;
    private float progress;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x40FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        pointerPaint.setColor(Color.WHITE);
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        // Zero or negative max becomes 1, which keeps the division in onDraw from dividing by
        // zero.
        this.max = max > 0 ? max : 1f;
        // Progress is only clamped down here; progress 80 with a new max of 50 becomes 50.
        if (progress > this.max) progress = this.max;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // setProgress(150) with max 100 stores 100, and -5 stores 0; the listener hears the
        // clamped value.
        this.progress = Math.max(0f, Math.min(progress, max));
        if (listener != null) listener.onProgressChanged(this, this.progress, false);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        // The played arc takes the same colour, so arc and pointer stay matched.
        progressPaint.setColor(color);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Twice the stroke width: at density 2 the stroke is 8 px and the pointer radius 16 px.
        float pointerRadius = trackPaint.getStrokeWidth() * 2;
        // Inset by the pointer radius so the dot stays inside the view; a 200 px square with a 16
        // px pointer gives radius 84.
        float radius = Math.min(getWidth(), getHeight()) / 2f - pointerRadius;
        // Too small to draw anything useful.
        if (radius <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(oval, trackPaint);
        // Progress 25 of max 100 sweeps 90 degrees.
        float sweep = 360f * progress / max;
        // Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at the top.
        canvas.drawArc(oval, -90f, sweep, false, progressPaint);
        // Same -90 shift as the arc: sweep 90 gives angle 0, which puts the dot at 3 o'clock.
        double angle = Math.toRadians(sweep - 90f);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: the touch point also sets the progress
            case MotionEvent.ACTION_MOVE: {
                // Angle from the top, clockwise, in 0..360
                double deg = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 90;
                // atan2 gives -180..180, so after +90 the range is -90..270 and negatives wrap. A
                // touch straight above the centre gives 0, one to the left gives 270, and one
                // up-left gives -45 plus 360, which is 315.
                if (deg < 0) deg += 360;
                // Progress is set directly without setProgress, but deg stays in 0..360, so
                // progress stays in 0..max; 270 degrees with max 100 gives 75.
                progress = (float) (deg / 360 * max);
                if (listener != null) listener.onProgressChanged(this, progress, true);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        // Other actions get View's default handling.
        return super.onTouchEvent(event);
    }
}
