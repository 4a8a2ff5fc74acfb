/*
 * Configures the second queue widget's background by giving the shared blur dialog a tall preview
 * size and the queue preview layout. Once the music service is bound, it sends two broadcasts so
 * that placed widgets redraw with the saved settings. The first broadcast names this widget type
 * and carries only the id being configured. The second is the standard widget update, sent
 * straight to the queue widget provider with every id that provider currently has.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.toh.mp3.music.player.R;
import com.obralix.music.app_widgets.widget_queue.AppWidgetQueue_2;
import com.utility.DebugLog;

public class Configure_Widget_Queue_2_Activity extends DialogBlurActivity {
    @Override
    protected int[] getPreviewSizes() {
        // (w,h,r) <=> (width, height, corner radius)
        return new int[]{350, 550, 4};
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.app_widget_queue_2_preview;
    }

    @Override
    protected void onServiceReady() {
        new Handler().postDelayed(this::sendWidgetUpdateBroadcast, 50);
    }

    private void sendWidgetUpdateBroadcast() {
        try {
            Intent intent = new Intent("com.toh.mp3.music.player.appwidgetupdate");
            intent.putExtra("com.toh.mp3.music.playerapp_widget_name", "app_widget_queue_2");
            // Only the id this dialog was opened for goes in the first broadcast, and
            // FLAG_RECEIVER_REGISTERED_ONLY with setPackage limits delivery to receivers
            // registered at runtime inside the app's own package.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.toh.mp3.music.player");
            context.sendBroadcast(intent);

            intent = new Intent(context, AppWidgetQueue_2.class); // Your app widget class
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appWidgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, AppWidgetQueue_2.class));
            // With no placed queue widgets the provider update is skipped, but the runtime
            // broadcast above has already gone out.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
