package com.obralix.music.ui.settings.subView;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.lifecycle.BaseLifeCycleView;

/**
 * A section of the settings screen, declared in its layout; it follows the activity's lifecycle.
 */
public abstract class BaseSubView extends BaseLifeCycleView {

    public BaseSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
