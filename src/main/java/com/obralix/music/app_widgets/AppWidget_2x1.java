/*
 * A lazily created singleton provider for the 2x1 widget, a single row. It hands the base class
 * its configure activity, layout, widget name and blur parameters, and the base class drives the
 * actual updates.
 */
package com.obralix.music.app_widgets;

import android.content.Context;

import com.toh.mp3.music.player.R;

import app.widget2.BaseAppWidget;

public class AppWidget_2x1 extends BaseAppWidget {
    private static AppWidget_2x1 instance = null;

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized AppWidget_2x1 getInstance() {
        if(instance == null) {
            instance = new AppWidget_2x1();
        }
        return instance;
    }

    @Override protected Class<?> getWidgetClass() {
        return Configure_2x1_Activity.class;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_2x1;
    }

    @Override public String getWidgetName() {
        return "app_widget_2x1";
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{160, 80, 4};
    }
}
