/*
 * Lists the music widget types the app offers, each pairing a string resource id for its display
 * name, a preview drawable and its widget provider class. Static lookups turn a stored widget name
 * string into a constant and a constant into the activity that configures it, and both fall back
 * to the 4x1 card type. DialogBlurActivity uses the name for its title and the provider class to
 * find placed widget ids and to key saved settings.
 */
package com.obralix.music.app_widgets;

import android.text.TextUtils;

import com.toh.mp3.music.player.R;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue_1;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue_2;

public enum MusicAppWidget {
    APP_WIDGET_SIZE_2x1(R.string.str_app_widget_size_2x1, R.drawable._widget_preview_2x1, AppWidget_2x1.class),
    APP_WIDGET_SIZE_3x1(R.string.str_app_widget_size_3x1, R.drawable._widget_preview_3x1, AppWidget_3x1.class),


    APP_WIDGET_SIZE_4x1_CARD(R.string.str_app_widget_size_4x1__card, R.drawable._widget_preview_card_4x1, AppWidget_4x1_Card.class),

    APP_WIDGET_SIZE_4x1_CLASSIC(R.string.str_app_widget_size_4x1__classic, R.drawable._widget_preview_classic_4x1, AppWidget_4x1_Classic.class),

    APP_WIDGET_SIZE_4x2(R.string.str_app_widget_size_4x2, R.drawable._widget_preview_4x2, AppWidget_4x2.class),
    APP_WIDGET_SIZE_4x5(R.string.str_app_widget_size_4x5, R.drawable._widget_preview_4x5, AppWidget_4x5.class),
    APP_WIDGET_SIZE_5x1(R.string.str_app_widget_size_5x1, R.drawable._widget_preview_5x1, AppWidget_5x1.class),
    APP_WIDGET_SIZE_5x2(R.string.str_app_widget_size_5x2, R.drawable._widget_preview_5x2, AppWidget_5x2.class),
    APP_WIDGET_SIZE_5x5(R.string.str_app_widget_size_5x5, R.drawable._widget_preview_5x5, AppWidget_5x5.class),


    APP_WIDGET_QUEUE_1(R.string.str_app_widget_queue_1_name, R.drawable._widget_preview_queue_1, AppWidgetQueue_1.class),
    APP_WIDGET_QUEUE_2(R.string.str_app_widget_queue_2_name, R.drawable._widget_preview_queue_2, AppWidgetQueue_2.class);

    /**
     * name is a string resource id rather than text, so callers pass it to getString or setText.
     */
    MusicAppWidget(int name, int drawable, Class<?> classWidget) {
        this.name = name;
        this.drawable = drawable;
        this.classWidget = classWidget;
    }

    /**
     * Every current constant has its own case, so the default is reached only by a constant
     * without one; a null argument throws from the switch.
     */
    public static Class<?> getClassConfigureWidget(MusicAppWidget musicAppWidget) {
        Class<?> mClass;
        switch (musicAppWidget) {
            case APP_WIDGET_SIZE_2x1:
                mClass = Configure_2x1_Activity.class;
                break;
            case APP_WIDGET_SIZE_3x1:
                mClass = Configure_3x1_Activity.class;
                break;
            case APP_WIDGET_SIZE_4x1_CARD:
                mClass = Configure_4x1_Card_Activity.class;
                break;
            case APP_WIDGET_SIZE_4x1_CLASSIC:
                mClass = Configure_4x1_Classic_Activity.class;
                break;
            case APP_WIDGET_SIZE_4x2:
                mClass = Configure_4x2_Activity.class;
                break;
            case APP_WIDGET_SIZE_4x5:
                mClass = Act_4x5_Activity.class;
                break;
            case APP_WIDGET_SIZE_5x1:
                mClass = Configure_5x1_Activity.class;
                break;
            case APP_WIDGET_SIZE_5x2:
                mClass = Configure_5x2_Activity.class;
                break;
            case APP_WIDGET_SIZE_5x5:
                mClass = Configure_5x5_Activity.class;
                break;
            case APP_WIDGET_QUEUE_1:
                mClass = Configure_Widget_Queue_1_Activity.class;
                break;
            case APP_WIDGET_QUEUE_2:
                mClass = Configure_Widget_Queue_2_Activity.class;
                break;
            default:
                mClass = Configure_4x1_Card_Activity.class;
                break;
        }
        return mClass;
    }

    /**
     * Matching is exact and case-sensitive, and the keys differ from the constant names, for
     * example app_widget_small_4x2 and app_widget_5x1_classic. Any other string, including null,
     * gives APP_WIDGET_SIZE_4x1_CARD.
     */
    public static MusicAppWidget getWidgetByName(String name) {
        if (TextUtils.equals(name, "app_widget_2x1"))
            return APP_WIDGET_SIZE_2x1;
        else if (TextUtils.equals(name, "app_widget_3x1"))
            return APP_WIDGET_SIZE_3x1;
        else if (TextUtils.equals(name, "app_widget_4x1_card"))
            return APP_WIDGET_SIZE_4x1_CARD;
        else if (TextUtils.equals(name, "app_widget_4x1_classic"))
            return APP_WIDGET_SIZE_4x1_CLASSIC;
        else if (TextUtils.equals(name, "app_widget_small_4x2"))
            return APP_WIDGET_SIZE_4x2;
        else if (TextUtils.equals(name, "app_widget_big_4x5"))
            return APP_WIDGET_SIZE_4x5;
        else if (TextUtils.equals(name, "app_widget_5x1_classic"))
            return APP_WIDGET_SIZE_5x1;
        else if (TextUtils.equals(name, "app_widget_5x2"))
            return APP_WIDGET_SIZE_5x2;
        else if (TextUtils.equals(name, "app_widget_5x5"))
            return APP_WIDGET_SIZE_5x5;
        else if (TextUtils.equals(name, "app_widget_queue_1"))
            return APP_WIDGET_QUEUE_1;
        else if (TextUtils.equals(name, "app_widget_queue_2"))
            return APP_WIDGET_QUEUE_2;
        else
            return APP_WIDGET_SIZE_4x1_CARD;
    }

    private int name;
    private int drawable;
    private Class<?> classWidget;

    /**
     * Returned as a raw Class; DialogBlurActivity passes it to ComponentName and PreferenceHelper
     * and posts its getName() as the EventBus payload.
     */
    public Class getClassWidget() {
        return classWidget;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getName() {
        return name;
    }

    /**
     * Each enum constant is a single shared instance, so these setters change the value for every
     * user of that constant for the rest of the process.
     */
    public void setClassWidget(Class classWidget) {
        this.classWidget = classWidget;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public void setName(int name) {
        this.name = name;
    }
}
