/*
 * Emulates a minimum value on this seek bar. Below API 26 it shifts the platform range down by
 * minValue, and then adds it back in getProgress, setProgress, setMax and the forwarded progress
 * callback. On newer versions it calls the native setMin, and minValue stays 0.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar with min value for all Android versions
 */
public final class HasMinSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Offset between the caller's values and the underlying 0-based progress. It is changed only
     * below API 26, so elsewhere every override passes values through unchanged.
     */
    private int minValue = 0;
    OnSeekBarChangeListener changeListener;

    public HasMinSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress() + this.minValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        if (changeListener != null) {
            changeListener.onProgressChanged(seekBar, progressValue + minValue, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * Stores only the width of the range: with a minimum of 10, setMax(50) gives an underlying max
     * of 40.
     */
    @Override
    public synchronized void setMax(int i) {
        super.setMax(i - minValue);
    }

    public void setMinValue(int val) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            setMin(val);
        } else {
            // Keeps the upper end fixed when the minimum moves. getMax here is the underlying
            // value, so with old minimum 0 and max 100, setMinValue(20) makes it 80.
            super.setMax(getMax() + minValue - val);
            minValue = val;
        }
    }

    /**
     * Installs this view as the real listener, so every callback passes through onProgressChanged,
     * which adds the offset before forwarding to the caller's listener.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        changeListener = l;
        super.setOnSeekBarChangeListener(this);
    }

    @Override
    public synchronized void setProgress(int i) {
        super.setProgress(i - minValue);
    }

}
