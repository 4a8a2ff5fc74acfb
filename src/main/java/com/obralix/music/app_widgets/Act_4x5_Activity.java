/*
 * A dialog activity for the 4x5 widget that, once the service is ready, refreshes widgets through
 * two broadcasts. The first goes to receivers registered at runtime inside the player package and
 * names the big 4x5 widget and this activity's appWidgetId. The second is a standard
 * APPWIDGET_UPDATE to AppWidget_4x5 carrying every id currently bound to that provider. Preview
 * sizes and the layout are supplied through overrides the base class reads.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.toh.mp3.music.player.R;
import com.utility.DebugLog;

public class Act_4x5_Activity extends DialogBlurActivity {

    @Override
    protected int[] getPreviewSizes() {
        return new int[]{250, 450, 4};
    }
    
    /** Layout của widget 4x5 */
    @Override
    protected int getLayoutResId() {
        return R.layout.app_widget_big;
    }
    
    @Override
    protected void onServiceReady() {
        // Đảm bảo widget được cập nhật
        new Handler().postDelayed(this::sendWidgetUpdate, 50);
    }
    
    private void sendWidgetUpdate() {
        try {
            Intent whiteWidgetIntent = new Intent("com.toh.mp3.music.player.appwidgetupdate");
            whiteWidgetIntent.putExtra("com.toh.mp3.music.playerapp_widget_name", "app_widget_big_4x5");
            whiteWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            // With this flag, receivers declared only in a manifest are not started; only
            // receivers registered at runtime get the first broadcast.
            whiteWidgetIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            whiteWidgetIntent.setPackage("com.toh.mp3.music.player");
            context.sendBroadcast(whiteWidgetIntent);

            Intent intent = new Intent(context, AppWidget_4x5.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] idWidgets = mgr.getAppWidgetIds(new ComponentName(context, AppWidget_4x5.class));

            // When no 4x5 widget is placed, getAppWidgetIds gives an empty array and the provider
            // broadcast is skipped.
            if (idWidgets != null && idWidgets.length > 0) {
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idWidgets);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
