/*
 * Clips its image to a circle centered in the view, with a diameter equal to the view's shorter
 * side. onMeasure reports a square size, onSizeChanged rebuilds the clip path, and onDraw applies
 * that path before the image is drawn. The scale type is pinned to center crop so the image fills
 * the circle.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Customize ImageView to create circle view.
 */
public class CircleImageView extends AppCompatImageView {
    private Path circlePath;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaleType();
    }

    private void applyScaleType() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Radius is half the shorter side: a 200x120 view gives a circle centered at (100, 60) with
     * radius 60. invalidate() redraws with the new clip.
     */
    void updateCirclePath() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int devision = 2;

        int edge = Math.min(viewWidth, viewHeight);
        float widthFix = (float) viewWidth / devision;
        float heightFix = (float) viewHeight / devision;

        Path controlPath = new Path();
        controlPath.moveTo(widthFix, heightFix);
        controlPath.addCircle(widthFix, heightFix, (float) edge / devision, Path.Direction.CCW);
        this.circlePath = controlPath;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size change the path is null and the image draws unclipped.
        if (circlePath != null) {
            canvas.clipPath(circlePath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSizeAndState(getSuggestedMinimumWidth(), widthMeasureSpec, 0);
        int height = resolveSizeAndState(getSuggestedMinimumWidth(), heightMeasureSpec, 0);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateCirclePath();
    }

    /**
     * Any requested scale type is replaced, so even the call made from the superclass constructor
     * ends up as center crop.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.CENTER_CROP);
    }
}
