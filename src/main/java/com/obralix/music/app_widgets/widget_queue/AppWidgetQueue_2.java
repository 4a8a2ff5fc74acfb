/*
 * Same shape as AppWidgetQueue_1, but passes the base provider the _2 name string, the _2 layout
 * and the _2 configuration activity class.
 */
package com.obralix.music.app_widgets.widget_queue;

import android.content.Context;

import app.widget.BaseQueueWidgetProvider;

import com.toh.mp3.music.player.R;
import com.obralix.music.app_widgets.Configure_Widget_Queue_2_Activity;

public class AppWidgetQueue_2 extends BaseQueueWidgetProvider {

    private static AppWidgetQueue_2 inst;

    /**
     * Lazily creates the one shared instance under the class lock; later calls get that object
     * back.
     */
    public static synchronized AppWidgetQueue_2 getInstance() {
        if (inst == null) {
            inst = new AppWidgetQueue_2();
        }
        return inst;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_queue_2";
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_queue_2;
    }

    @Override
    protected Class<?> getWidgetClass() {
        return Configure_Widget_Queue_2_Activity.class;
    }
}
