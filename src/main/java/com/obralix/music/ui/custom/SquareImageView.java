/*
 * Image view that onMeasure measures from a single spec, chosen by sizeMode and passed to the
 * parent as both width and height.
 */
package com.obralix.music.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.config.StyleableAttrs;

public class SquareImageView extends AppCompatImageView {

    // 0: use the width spec, 1: use the height spec, 2: use the smaller spec
    int sizeMode;

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.attrIds178, defStyle, 0);
        sizeMode = typedArray.getInt(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidthSpec = widthMeasureSpec;
        // Any value other than 1 or 2, including the default 0, keeps the width spec.
        if(sizeMode == 1){
            newWidthSpec = heightMeasureSpec;
        } else if(sizeMode == 2) {
            // Example: with 400 offered in width and 300 in height, only sizes are compared, so
            // the height spec, along with its mode, is used for both sides.
            newWidthSpec = MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec) ? widthMeasureSpec : heightMeasureSpec;
        }
        super.onMeasure(newWidthSpec, newWidthSpec);
    }
}
