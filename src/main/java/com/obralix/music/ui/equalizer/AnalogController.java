/*
 * Draws a round rotary knob and turns circular drags around its center into a step value, held in
 * value and exposed as progress value - 2. Drags clamp value to 3..21, which is progress 1..19.
 * onDraw works out the center from the canvas and stores it in centerX/centerY. onTouchEvent then
 * uses that center to map each touch to one of 24 sectors of 15 degrees, and moving between
 * sectors shifts value by the sector difference. The knob position and the filled arc use the same
 * 15 degrees per step, so one sector of finger travel moves the knob one step. A listener hears
 * the progress on each touch event, and gets a stop callback after a drag that changed the sector.
 */
package com.obralix.music.ui.equalizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.toh.mp3.music.player.R;
import com.obralix.music.utils.ColorUtils;

public class AnalogController extends View {

    // ~ Instance fields
    private Paint ringPaint;
    private Paint arcPaint;
    private Paint labelPaint;
    private Paint valuePaint;
    private int selectedColor;
    @SuppressWarnings("unused")
    private int accentColor;
    private int idleColor;

    String leftText = "";

    String rightText = "";

    float centerX;
    float centerY;

    float angle;

    /**
     * Default 12 gives progress 10 and places the knob at the top of the dial, since 12 is half of
     * the 24 steps in a turn.
     */
    float value = 12;

    /**
     * Sector index 0..23 from the previous touch event; drag steps are measured against it.
     */
    float lastSector;

    String valueText;

    String label;

    /**
     * True from the first ACTION_MOVE until the next event that is not a move; onDraw uses it to
     * pick the inner disc color.
     */
    boolean dragging = false;

    /**
     * Set when a drag entered a new sector, and cleared once onStopTracking has been sent on
     * ACTION_UP.
     */
    boolean changed = false;

    OnProgressChangedListener listener;

    int progressColor;
    int lineColor;

    /**
     * The constructor reads only index 0, for the selected color, with a fixed fallback color when
     * the attribute is absent.
     */
    public static final int[] ATTRS = {
            R.attr.customSelectedColor
    };

    // ~ Constructors
    public AnalogController(Context context, AttributeSet attrs) {
        // selectedColor must be read before initPaints, because valuePaint copies it.
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
        selectedColor = ta.getColor(0, Color.parseColor("#E58422"));
        ta.recycle();

        initPaints();
    }

    /**
     * The stroke width taken from the dimension resource here is later replaced in onDraw by fixed
     * widths of 4 and 8 px.
     */
    void initPaints() {
        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(33f);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        valuePaint = new Paint();
        valuePaint.setColor(selectedColor);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.equal_analog_control_minmax_size));
        valuePaint.setFakeBoldText(true);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStrokeWidth(3f);
        ringPaint.setColor(Color.parseColor("#E58422"));
        ringPaint.setStyle(Paint.Style.FILL);

        accentColor = Color.parseColor("#BF970F");

        float strokeWidth = getContext().getResources().getDimension(R.dimen.analog_controller_stroke_width);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        idleColor = Color.parseColor("#636AB8");
        arcPaint.setColor(idleColor);
        arcPaint.setStrokeWidth(strokeWidth);

        valueText = "0.0";
        label = "Label";
    }

    /**
     * Texts drawn under the dial to the right and left; no redraw is requested, so they appear on
     * the next onDraw.
     */
    public void setMinMaxLabels(String left, String right){
        leftText = left;
        rightText = right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // These use integer division, so odd sizes round down. onTouchEvent measures angles from
        // these fields, so touches use the center from the last draw.
        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;

        float minWH = Math.min(centerX, centerY);
        // The disc radius is 29/32 of the half-size: a 200x300 view gives minWH 100 and margin 90.
        int margin = (int) (minWH * 0.90625f); //  29/32

        float minValue = Math.max(3f, value);
        float maxValue = Math.min(value, 21f);

        int arcColor = idleColor;
        int ringColor = Color.parseColor("#192649");

        arcPaint.setColor(arcColor);
        ringPaint.setColor(ringColor);

        // Fraction of a full turn: value 12 gives 0.5.
        float fraction = value / 24;

        // ringPaint is shared by the outer disc, the inner disc and the knob dot, so its color is
        // set right before each of those draws.
        canvas.drawCircle(centerX, centerY, margin, ringPaint);

        // While dragging, the inner disc uses a ColorUtils-derived variant of the arc color
        // instead of the plain arc color.
        if (dragging) {
            ringPaint.setColor(ColorUtils.withAlpha(ColorUtils.brightenColor(arcColor, 0.1f), 0.95f));
            canvas.drawCircle(centerX, centerY, margin * 0.6f, ringPaint);
        } else {
            ringPaint.setColor(arcColor);
            canvas.drawCircle(centerX, centerY, margin * 0.6f, ringPaint);
        }

        canvas.drawText(label, centerX, centerY + (float) (margin * 1.1), labelPaint);

        float radius = margin * 0.8f;

        // Places the knob on the arc radius at (1 - fraction) of a turn, through sin and cos.
        // Value 12 lands at the top (y = centerY - radius), value 3 at the lower left and value 21
        // at the lower right.
        float x = centerX + (float) (radius * Math.sin((1.0 - fraction) * 2 * Math.PI));
        float y = centerY + (float) (radius * Math.cos((1.0 - fraction) * 2 * Math.PI));

        if (isEnabled()) {
            ringPaint.setColor(selectedColor);
        } else {
            ringPaint.setColor(idleColor);
        }

        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4f);
        // The background track runs 270 degrees clockwise from 135 (the lower left), which covers
        // values 3..21 at 15 degrees per step.
        canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, 135, 270, false, arcPaint);

        arcPaint.setStrokeWidth(8f);
        arcPaint.setColor(selectedColor);
        // The filled part sweeps value*15 - 45 degrees, so it ends at the knob: value 3 gives 0,
        // value 12 gives 135 and value 21 gives the full 270.
        canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, 135, (value * 15) - 45, false, arcPaint);

        canvas.drawCircle(x, y, margin / 10f, ringPaint);

        if (isEnabled()) {
            valuePaint.setColor(selectedColor);
        } else {
            valuePaint.setColor(idleColor);
        }

        canvas.drawText(rightText, centerX + (margin * 0.6666667f), centerY + (float) (margin * 1.1), valuePaint);
        canvas.drawText(leftText, centerX - (margin * 0.6666667f), centerY + (float) (margin * 1.1), valuePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled knob falls back to default handling, with no value change and no callback.
        if (!isEnabled()) return super.onTouchEvent(event);

        // This runs before the event is handled, so it reports the value left by the previous
        // event.
        if (listener != null) listener.onProgressChanged((int) (value - 2));

        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX() - centerX;
            float y = event.getY() - centerY;
            // The angle is measured clockwise on screen from straight down. A point below the
            // center gives atan2 90, minus 90 is 0, and negative results are wrapped into 0..360.
            float angle = (float) (Math.atan2(y, x) * 180 / Math.PI) - 90;

            if (angle < 0) {
                angle = 360 + angle;
            }

            // Splits the turn into 24 sectors of 15 degrees: a touch at 100 degrees lands in
            // sector 6.
            angle = (float) Math.floor(angle / 15);

            lastSector = angle;

            result = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            dragging = true;
            float x = event.getX() - centerX;
            float y = event.getY() - centerY;

            angle = (float) (Math.atan2(y, x) * 180 / Math.PI) - 90;

            if (angle < 0) {
                angle = 360 + angle;
            }

            angle = (float) Math.floor(angle / 15);

            // Crossing the seam at the bottom counts as one step: 23 to 0 is one step up and 0 to
            // 23 is one step down, instead of a jump of 23.
            if ((angle == 0) && (lastSector == 23)) {
                value = value + 1;

                if (value > 21) {
                    value = 21;
                }

                changed = true;
                lastSector = angle;
            } else if ((angle == 23 ) && (lastSector == 0)) {

                value = value - 1;

                if (value < 3) {
                    value = 3;
                }

                changed = true;
                lastSector = angle;
            } else {

                // Otherwise the sector difference is the step count: moving from sector 5 to
                // sector 7 adds 2, and the result is then clamped to 3..21.
                value = value + (angle - lastSector);

                if (value > 21) {
                    value = 21;
                }

                if (value < 3) {
                    value = 3;
                }

                // Clamping can leave value unchanged, but entering a new sector still marks the
                // drag as changed.
                if (angle != lastSector) {
                    changed = true;
                }
                lastSector = angle;
            }

            valueText = String.valueOf(value);

            invalidate();
            result = true;
        } else {
            // Any other action, such as up or cancel, ends dragging and redraws the inner disc in
            // its idle color.
            dragging = false;
            invalidate();
        }

        boolean isActionUp = event.getAction() == MotionEvent.ACTION_UP;
        if (listener != null && isActionUp && changed) {
            changed = false;
            listener.onStopTracking();
        }
        // ACTION_DOWN and ACTION_MOVE return true, so the later events of the gesture keep
        // arriving.
        return isActionUp || result || super.onTouchEvent(event);
    }

    public String getLabel() {
        return label;
    }

    public int getLineColor() {
        return lineColor;
    }

    /**
     * Uses the same offset of 2 as setProgress: value 12 reads as progress 10.
     */
    public int getProgress() {
        return (int) (value - 2);
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setOnProgressChangedListener(
            OnProgressChangedListener onProgressChangedListener) {
        this.listener = onProgressChangedListener;
    }

    public void setProgress(int progress) {
        // Stored without clamping or invalidate; the new value shows on the next draw.
        this.value = progress + 2;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public interface OnProgressChangedListener {
        public void onProgressChanged(int progress);

        public void onStopTracking();
    }
}
