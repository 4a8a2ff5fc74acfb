/*
 * Configuration dialog for the 5x1 classic widget. It passes the preview sizes and layout to
 * DialogBlurActivity and, once the service is ready, refreshes the widget through two broadcasts.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.toh.mp3.music.player.R;
import com.utility.DebugLog;

public class Configure_5x1_Activity extends DialogBlurActivity {
    @Override
    protected int[] getPreviewSizes() {
        // Same sizes as the 4x1 card dialog, 350 by 80, with the common trailing 4.
        return new int[]{350, 80, 4};
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.app_widget_classic_5x1;
    }

    /**
     * The named broadcast carries "app_widget_5x1_classic" and this dialog's id. The second
     * broadcast is a standard update to AppWidget_5x1 with all its ids, sent only if the manager
     * returns at least one.
     */
    private void broadcastWidgetUpdate() {
        try {
            Intent intent = new Intent("com.toh.mp3.music.player.appwidgetupdate");
            intent.putExtra("com.toh.mp3.music.playerapp_widget_name", "app_widget_5x1_classic");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{this.appWidgetId});
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.toh.mp3.music.player");
            this.context.sendBroadcast(intent);
            intent = new Intent(this.context, AppWidget_5x1.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] nWid = AppWidgetManager.getInstance(this.context).getAppWidgetIds(new ComponentName(this.context, AppWidget_5x1.class));
            if (nWid != null && nWid.length > 0) {
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, nWid);
                this.context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    protected void onServiceReady() {
        // Runs 50 ms after the service is ready, on the calling thread's looper.
        new Handler().postDelayed(() -> broadcastWidgetUpdate(), 50);
    }
}
