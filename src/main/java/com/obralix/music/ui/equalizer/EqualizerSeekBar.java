/*
 * A vertical slider: a rounded track, a filled section from the thumb down to the bottom, and a
 * bitmap thumb drawn at thumbY. thumbY is the central state. progressToY turns progress into a
 * thumbY, and getProgress reads progress back from it, with the top of the travel meaning maxValue
 * and the bottom minValue. A touch either drags the thumb by the finger's movement or, for a short
 * tap on the track, jumps the thumb to the tap point. Both paths clamp thumbY to the travel and
 * report progress to an OnSeekBarChangeListener. setProgressAnimated moves the thumb through a
 * ValueAnimator whose frames call setProgress.
 */
package com.obralix.music.ui.equalizer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import com.toh.mp3.music.player.R;

public class EqualizerSeekBar extends View {

    /**
     * The thumb image; its height sets the top and bottom inset of the travel, so the thumb stays
     * inside the view.
     */
    private Bitmap slideBitmap;
    /**
     * The thumb's center y in view pixels; drawing, hit tests and getProgress all read it.
     */
    private float thumbY;
    /**
     * The y of the previous event, used for drag deltas and for the tap slop check.
     */
    private float lastTouchY;
    private boolean dragging;
    private int minValue = 0;
    private int maxValue = 100;
    private OnSeekBarChangeListener listener;
    private int unselectColor;
    private int selectColor;
    private Paint unselectPaint;
    private Paint selectPaint;
    /**
     * The last progress set or computed; animations start from it, and onMeasure rebuilds thumbY
     * from it.
     */
    private int progressValue;

    /**
     * Tap detection uses the down time, the down x, the system touch slop and a limit of 1000 ms.
     */
    private long touchDownTime;
    private float downX;
    private float touchSlop;
    private float maxClickDuration;
    /**
     * True when ACTION_DOWN hit the track box but not the thumb box, marking a tap candidate.
     */
    private boolean pressed;
    /**
     * Read in the constructor by index: 0 is the select color, 1 the thumb drawable and 2 the
     * unselect color.
     */
    public static final int[] ATTRS = new int[]{R.attr.selectColor, R.attr.slidePic,
            R.attr.unSelectColor};

    /**
     * Both are 20 dp. barWidth is the track width; fillWidth is the filled width and the basis for
     * the thumb size.
     */
    private float barWidth;
    private float fillWidth;

    /**
     * Forwards each animated float, truncated to int, to the bar's private setProgress through
     * applyAnimatedProgress.
     */
    public static class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        final EqualizerSeekBar barRef;
        final EqualizerSeekBar seekBar;

        ProgressAnimatorListener(EqualizerSeekBar view, EqualizerSeekBar seekBar) {
            barRef = view;
            this.seekBar = seekBar;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) ((float) animation.getAnimatedValue());
            applyAnimatedProgress(seekBar, value);
        }
    }

    /**
     * Applies one animation frame: it moves thumbY, stores the progress and redraws.
     */
    static void applyAnimatedProgress(EqualizerSeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * The thumb comes from one of three sources. A BitmapDrawable attribute is used at its own
     * size. Any other drawable is rendered at 50x50 and scaled to 1.4 x fillWidth. With no
     * drawable, the built-in slider resource is scaled to 1.2 x fillWidth. At 20 dp on a 3x
     * screen, fillWidth is 60 px, giving thumbs of 84 or 72 px.
     */
    public EqualizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        unselectColor = typedArray.getColor(2, Color.parseColor("#2B445D"));
        selectColor = typedArray.getColor(0, Color.parseColor("#e6ad0e"));
        Drawable drawable = typedArray.getDrawable(1);
        boolean isBitmapDrawable = drawable instanceof BitmapDrawable;
        if (isBitmapDrawable) {
            this.slideBitmap = (((BitmapDrawable) drawable).getBitmap());
        }
        barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        fillWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        if (!isBitmapDrawable && drawable != null) {
            this.slideBitmap = drawableToBitmap(drawable);
            slideBitmap = scaleBitmap(slideBitmap, (int) (fillWidth * 1.4f), (int) (fillWidth * 1.4f));
        }
        // Reached when the attribute gave no drawable; scaleBitmap recycles the decoded original.
        if (slideBitmap == null) {
            this.slideBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable._ic_slider_equalizer);
            slideBitmap = scaleBitmap(slideBitmap, (int) (fillWidth * 1.2f), (int) (fillWidth * 1.2f));
        }
        typedArray.recycle();
        barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        fillWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        this.unselectPaint = new Paint();
        this.selectPaint = new Paint();
        this.unselectPaint.setColor(unselectColor);
        this.unselectPaint.setAntiAlias(true);
        this.selectPaint.setColor(selectColor);
        this.selectPaint.setAntiAlias(true);

        // The system touch slop in pixels; a tap must move less than this along both axes.
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        maxClickDuration = 1000;
    }

    /**
     * Maps progress linearly onto the thumb travel, with maxValue at the top. With height 400, a
     * 60 px thumb and range 0..100, progress 100 gives 30, progress 50 gives 200 and progress 0
     * gives 370.
     */
    private float progressToY(int height, int progress) {
        return (1 - (float) (progress - this.minValue) / (this.maxValue - this.minValue)) * (height
                - this.slideBitmap.getHeight()) + (this.slideBitmap.getHeight() / 2.0f);
    }

    /**
     * Renders any drawable into a fixed 50x50 ARGB bitmap, stretching it to those bounds.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(50, 50,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The thumb hit box is the full width plus one thumb width on each side, and 1.5 thumb heights
     * above and below thumbY, so touches near the thumb also start a drag.
     */
    private boolean isTouchOnThumb(float x, float y) {
        RectF rectF = new RectF(0 - slideBitmap.getWidth(),
                thumbY - (slideBitmap.getHeight() * 1.5f),
                getWidth() + slideBitmap.getWidth(),
                thumbY + (slideBitmap.getHeight() * 1.5f));
        return rectF.contains(x, y);
    }

    /**
     * The track hit box is the whole view, widened by one thumb width on each side and extended
     * one thumb height above the top.
     */
    private boolean isTouchOnTrack(float x, float y) {
        RectF rectF = new RectF(0 - slideBitmap.getWidth(),
                0 - slideBitmap.getHeight(),
                getWidth() + slideBitmap.getWidth(),
                getHeight());
        return rectF.contains(x, y);
    }

    /**
     * The largest allowed thumbY, at the bottom of the travel (minValue); getMinProgressPos is the
     * top (maxValue).
     */
    private float getMaxProgressPos() {
        return getHeight() - (slideBitmap.getHeight() / 2.0f);
    }

    private float getMinProgressPos() {
        return (slideBitmap.getHeight() / 2.0f);
    }

    /**
     * Moves thumbY to the position for the current height and redraws; it neither clamps nor calls
     * the listener.
     */
    private void setProgress(int progress) {
        thumbY = progressToY(getHeight(), progress);
        progressValue = progress;
        invalidate();
    }

    /**
     * Scales through a matrix to exactly newWidth x newHeight and recycles the source bitmap, so
     * callers must not use oldBmp afterwards.
     */
    public Bitmap scaleBitmap(Bitmap oldBmp, int newWidth, int newHeight) {
        int oldWidth = oldBmp.getWidth();
        int oldHeight = oldBmp.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / oldWidth;
        float scaleHeight = ((float) newHeight) / oldHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBmp = Bitmap.createBitmap(oldBmp, 0, 0, oldWidth, oldHeight, matrix, false);
        oldBmp.recycle();
        return newBmp;
    }

    /** @param: minValue,maxValue Slider bar is in the range */
    public void setRange(int minValue, int maxValue) {
        // Also resets progressValue to minValue but leaves thumbY alone; thumbY follows on the
        // next setProgress or onMeasure.
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.progressValue = minValue;
    }

    /**
     * Returns the horizontal center and the thumb's center y, in view pixels.
     */
    public int[] getCurrentCoordinate() {
        int[] coordinate = new int[2];
        coordinate[0] = getWidth() / 2;
        coordinate[1] = (int) thumbY;
        return coordinate;
    }

    /**
     * Inverts progressToY and truncates toward zero. With height 400, a 60 px thumb and thumbY
     * 200, the top is 170, 1 - 170/340 = 0.5, and the result is 50 on a 0..100 range.
     */
    public int getProgress() {
        float currentTop = thumbY - (slideBitmap.getHeight() / 2.0f);
        float posPercentage = 1 - (currentTop / (getHeight() - slideBitmap.getHeight()));
        return (int) (posPercentage * (maxValue - minValue) + minValue);
    }

    /**
     * Clamps to the range first. With animation, a 500 ms accelerating float animation runs from
     * the stored progressValue and feeds setProgress each frame, which keeps progressValue in
     * step. Without animation, the value is set at once.
     */
    public void setProgressAnimated(int progress, boolean animation) {
        if (progress < minValue) progress = minValue;
        if (progress > maxValue) progress = maxValue;
        if (animation) {
            ValueAnimator animator = ValueAnimator.ofFloat(this.progressValue, progress);
            ProgressAnimatorListener MyAnimatorListener = new ProgressAnimatorListener(this, this);
            animator.addUpdateListener(MyAnimatorListener);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(500);
            animator.start();
        } else {
            setProgress(progress);
            this.progressValue = progress;
        }
    }

    /** 绘制啊绘制 */
    @Override
    protected void onDraw(Canvas canvas) {
        // The track is barWidth wide, centered horizontally, and spans the thumb travel from half
        // a thumb below the top to half a thumb above the bottom; sliderWidth is its left edge.
        float sliderWidth = (getWidth() - barWidth) / 2;
        float sliderTop = 0 + slideBitmap.getHeight() / 2.0f;
        float sliderRight = (getWidth() - barWidth) / 2 + barWidth;
        float sliderBottom = getHeight() - slideBitmap.getHeight() / 2.0f;
        RectF sliderRect = new RectF(
                sliderWidth,
                sliderTop,
                sliderRight,
                sliderBottom);

        float fillLeft = (getWidth() - fillWidth) / 2;
        // The fill starts a little above the thumb center (thumb height / 2.5) and runs to the
        // bottom of the track, so it grows as progress rises.
        float fillTop = thumbY - (slideBitmap.getHeight() / 2.5f);
        float fillRight = (getWidth() - fillWidth) / 2 + fillWidth;
        float fillBottom = getHeight() - slideBitmap.getHeight() / 2.0f;
        RectF fillRect = new RectF(
                fillLeft,
                fillTop,
                fillRight,
                fillBottom);
        // Drawn in order: the track, then the fill over it, then the thumb centered on thumbY on
        // top.
        canvas.drawRoundRect(sliderRect, barWidth / 2, barWidth / 2, unselectPaint);
        canvas.drawRoundRect(fillRect, fillWidth / 2, fillWidth / 2, selectPaint);
        canvas.drawBitmap(slideBitmap,
                (getWidth() - slideBitmap.getWidth()) / 2.0f,
                thumbY - (slideBitmap.getHeight() / 2.0f), null);
    }

    /**
     * Ignores widthMeasureSpec entirely; the width depends only on the thumb bitmap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //绘制的时候是在View的中心绘制,宽度设置为图片宽度的两倍
        int measuredWidth = slideBitmap.getWidth() * 2;
        int height;
        //获取测量的测量形式
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        //获取测量大小
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (hSpecMode == MeasureSpec.EXACTLY) {
            //精确值模式,当我们在布局中将宽和高设为精确值或match_parent,会进入此模式
            height = hSpecSize;
        } else {
            // With wrap_content or an unspecified height, the view measures 0 high.
            height = 0;
        }
        setMeasuredDimension(measuredWidth, height);
        // Rebuilds thumbY from progressValue, so a progress set before layout lands in the right
        // spot once the height is known.
        thumbY = progressToY(getMeasuredHeight(), this.progressValue);
    }

    /**
     * Handles thumb drags, taps on the track, and the touch down and up callbacks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On a thumb hit a drag starts; otherwise a hit in the track box marks a possible
                // tap.
                dragging = isTouchOnThumb(event.getX(), event.getY());
                if (!dragging) {
                    pressed = isTouchOnTrack(event.getX(), event.getY());
                }

                // A pending tap only records where and when it started.
                if (!dragging && pressed) {
                    lastTouchY = event.getY();
                    downX = event.getX();

                    touchDownTime = System.currentTimeMillis();
                } else {
                    // Reached on a thumb hit and also when a down hit neither box; both cases call
                    // onTouchDown.
                    lastTouchY = event.getY();
                    // 监听器回调
                    if (this.listener != null) {
                        this.listener.onTouchDown(this);
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The thumb moves by the finger's change since the last event, not to the
                    // finger position, so it keeps its offset from the finger.
                    thumbY += (event.getY() - lastTouchY);
                    // Clamps thumbY into the travel and recomputes progress. If the computed
                    // progress falls outside the range, it snaps to the range end through
                    // setProgress.
                    if (thumbY <= getMaxProgressPos()) {
                        if (thumbY < getMinProgressPos()) {
                            thumbY = getMinProgressPos();
                        }
                        this.progressValue = getProgress();
                        if (this.progressValue > this.maxValue) {
                            this.progressValue = this.maxValue;
                            setProgress(this.maxValue);
                        } else {
                            invalidate();
                        }
                    } else {
                        thumbY = getMaxProgressPos();
                        this.progressValue = getProgress();
                        if (this.progressValue < this.minValue) {
                            this.progressValue = this.minValue;
                            setProgress(this.minValue);
                        } else {
                            invalidate();
                        }
                    }

                    //监听器回调
                    if (this.listener != null) {
                        // Called on every move while dragging, even when clamping left progress
                        // unchanged.
                        this.listener.onProgressChanged(this, this.progressValue);
                    }

                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (pressed) {
                        pressed = false;
                        // A tap counts only if the finger moved less than touchSlop in x and y and
                        // was released within maxClickDuration. The thumb then jumps to the tap's
                        // y, with the same clamping as a drag.
                        if (Math.abs(event.getX() - downX) < touchSlop &&
                                Math.abs(event.getY() - lastTouchY) < touchSlop &&
                                (System.currentTimeMillis() - touchDownTime) < maxClickDuration) {
                            thumbY = event.getY();
                            if (thumbY <= getMaxProgressPos()) {
                                if (thumbY < getMinProgressPos()) {
                                    thumbY = getMinProgressPos();
                                }
                                this.progressValue = getProgress();
                                if (this.progressValue > this.maxValue) {
                                    this.progressValue = this.maxValue;
                                    setProgress(this.maxValue);
                                } else {
                                    invalidate();
                                }
                            } else {
                                thumbY = getMaxProgressPos();
                                this.progressValue = getProgress();
                                if (this.progressValue < this.minValue) {
                                    this.progressValue = this.minValue;
                                    setProgress(this.minValue);
                                } else {
                                    invalidate();
                                }
                            }
                            //监听器回调
                            if (this.listener != null) {
                                this.listener.onProgressChanged(this, this.progressValue);
                            }
                        }
                    }
                }

                //监听器回调
                if (this.listener != null) {
                    // onTouchUp is called on every ACTION_UP, after any progress from a tap.
                    this.listener.onTouchUp(this);
                }
                dragging = false;
                break;
            default:
                break;
        }
        // Every event is consumed, including touches outside both hit boxes, so this view keeps
        // the whole gesture.
        return true;
    }

    public void setEqualizerSeekBarListener(OnSeekBarChangeListener l) {
        this.listener = l;
    }

    //定义EqualizerSeekBar的监听接口
    public interface OnSeekBarChangeListener {
        /**
         * Within a gesture, onTouchDown comes on a thumb hit or on a miss of both boxes,
         * onProgressChanged on each drag move or accepted tap, and onTouchUp on release.
         */
        void onTouchUp(EqualizerSeekBar equalizerSeekBar);

        void onProgressChanged(EqualizerSeekBar equalizerSeekBar, int progress);

        void onTouchDown(EqualizerSeekBar equalizerSeekBar);
    }

}
