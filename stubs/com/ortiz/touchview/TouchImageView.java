// Stand-in for com.ortiz.touchview.TouchImageView (TouchImageView; not served on Maven Central): an
// image view that fits its picture, zooms in and out on double tap and pans while zoomed.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    private static final float ZOOM = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Only double tap zooms here, always by a fixed 2.5 times, and a drag pans without
        // momentum. The public TouchImageView also zooms by pinch and keeps sliding the picture
        // after a fling.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) doubleTapListener.onDoubleTap(e);
                if (scale > 1f) resetZoom();
                else zoomAt(ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f) return false;
                zoomMatrix.postTranslate(-dx, -dy);
                clampAndApply();
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    public void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        clampAndApply();
    }

    /**
     * The shown part of the picture, as fractions (0..1) of its width and height.
     */
    public RectF getZoomedRect() {
        RectF shown = new RectF(0, 0, getWidth(), getHeight());
        RectF image = imageBounds();
        if (image.width() <= 0 || image.height() <= 0) return new RectF(0, 0, 1, 1);
        return new RectF((shown.left - image.left) / image.width(), (shown.top - image.top) / image.height(),
                (shown.right - image.left) / image.width(), (shown.bottom - image.top) / image.height());
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scale <= 1f) return false;
        RectF image = imageBounds();
        return direction < 0 ? image.left < -0.5f : image.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void zoomAt(float factor, float x, float y) {
        scale *= factor;
        zoomMatrix.postScale(factor, factor, x, y);
        clampAndApply();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        resetZoom();
    }

    private RectF imageBounds() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d != null ? d.getIntrinsicWidth() : 0, d != null ? d.getIntrinsicHeight() : 0);
        getImageMatrix().mapRect(r);
        return r;
    }

    /**
     * Keeps a zoomed picture covering the view where it is larger than the view.
     */
    private void clampAndApply() {
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        setImageMatrix(m);
        RectF image = imageBounds();
        float dx = 0, dy = 0;
        if (image.width() > getWidth()) {
            if (image.left > 0) dx = -image.left;
            else if (image.right < getWidth()) dx = getWidth() - image.right;
        }
        if (image.height() > getHeight()) {
            if (image.top > 0) dy = -image.top;
            else if (image.bottom < getHeight()) dy = getHeight() - image.bottom;
        }
        if (dx != 0 || dy != 0) {
            zoomMatrix.postTranslate(dx, dy);
            m.set(baseMatrix);
            m.postConcat(zoomMatrix);
            setImageMatrix(m);
        }
    }
}
