/*
 * A lazily created singleton provider for the classic one-row widget. It picks a larger layout
 * when the widget meets any of the base class's height thresholds, and it supplies its configure
 * activity, name and blur parameters for the base class's update path.
 */
package com.obralix.music.app_widgets;

import android.content.Context;

import com.toh.mp3.music.player.R;

import app.widget2.BaseAppWidget;

public class AppWidget_4x1_Classic extends BaseAppWidget {
    private static AppWidget_4x1_Classic instance = null;

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized AppWidget_4x1_Classic getInstance() {
        if(instance == null) {
            instance = new AppWidget_4x1_Classic();
        }
        return instance;
    }

    @Override protected Class<?> getWidgetClass() {
        return Configure_4x1_Classic_Activity.class;
    }

    /**
     * Dùng app_widget_classic_large khi một trong các điều kiện kích thước thỏa mãn
     */
    @Override
    public int getLayoutId(Context context) {
        // Meeting only the info threshold is enough, because the three checks are OR-ed.
        boolean hasMinHeight = hasMinHeightForControls(context) || hasMinHeightForCover(context) || hasMinHeightForInfo(context);

        if(hasMinHeight){
            return R.layout.app_widget_classic_large;
        }
        return R.layout.app_widget_classic;
    }

    @Override public String getWidgetName() {
        return "app_widget_4x1_classic";
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{300, 80, 4};
    }
}
