/*
 * Configuration dialog for the 4x1 card widget. It provides the preview sizes and the card layout
 * to DialogBlurActivity, then refreshes the widget through two broadcasts once the service is
 * ready.
 */
package com.obralix.music.app_widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.toh.mp3.music.player.R;
import com.utility.DebugLog;

public class Configure_4x1_Card_Activity extends DialogBlurActivity {
    @Override
    protected int[] getPreviewSizes() {
        // Shares 350 and 80 with Configure_5x1_Activity; the trailing 4 is common to all configure
        // activities.
        return new int[]{350, 80, 4};
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.app_widget_card;
    }

    /**
     * Sends the named update for this dialog's id to registered receivers in the package. It then
     * sends a standard provider update listing all AppWidget_4x1_Card ids, skipped when there are
     * none.
     */
    private void broadcastWidgetUpdate() {
        try {
            Intent intent = new Intent("com.toh.mp3.music.player.appwidgetupdate");
            intent.putExtra("com.toh.mp3.music.playerapp_widget_name", "app_widget_4x1_card");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{this.appWidgetId});
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            intent.setPackage("com.toh.mp3.music.player");
            this.context.sendBroadcast(intent);
            intent = new Intent(this.context, AppWidget_4x1_Card.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] nWid = AppWidgetManager.getInstance(this.context).getAppWidgetIds(new ComponentName(this.context, AppWidget_4x1_Card.class));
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
        // Deferred by 50 ms on the current thread's looper.
        new Handler().postDelayed(() -> broadcastWidgetUpdate(), 50);
    }
}
