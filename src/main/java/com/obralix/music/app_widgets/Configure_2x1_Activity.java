/*
 * Configuration dialog for the 2x1 widget, built on DialogBlurActivity. It supplies the preview
 * sizes and layout, and once the service is ready it refreshes the widget with two broadcasts
 * after a 50 ms delay.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.toh.mp3.music.player.R;
import com.utility.DebugLog;

import logging.ErrorLogHelper;

public class Configure_2x1_Activity extends DialogBlurActivity {
    @Override
    protected int[] getPreviewSizes() {
        // Three values read by DialogBlurActivity; the first two vary per widget (160 and 80
        // here), the last is 4 in every configure activity.
        return new int[]{160, 80, 4};
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.app_widget_2x1_preview;
    }

    /**
     * The first broadcast names the widget and carries only this dialog's id. The second is a
     * standard update to the provider for every id the manager reports.
     */
    private void broadcastWidgetUpdate() {
        try {
            Intent intent = new Intent("com.toh.mp3.music.player.appwidgetupdate");
            intent.putExtra("com.toh.mp3.music.playerapp_widget_name", "app_widget_2x1");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{this.appWidgetId});
            // Only receivers registered at runtime in this package get the first broadcast.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.toh.mp3.music.player");
            this.context.sendBroadcast(intent);
            intent = new Intent(this.context, AppWidget_2x1.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] nWid = AppWidgetManager.getInstance(this.context).getAppWidgetIds(new ComponentName(this.context, AppWidget_2x1.class));
            // The update is skipped when the manager reports no ids for this provider.
            if (nWid != null && nWid.length > 0) {
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, nWid);
                this.context.sendBroadcast(intent);
            }
            ErrorLogHelper.log("Tester: ");
        } catch (Exception ex) {
            ErrorLogHelper.log("Tester: " + ex);
            DebugLog.loge(ex);
        }
    }

    @Override
    protected void onServiceReady() {
        // Posts on the calling thread's looper, 50 ms after the service is ready.
        new Handler().postDelayed(() -> broadcastWidgetUpdate(), 50);
    }
}
