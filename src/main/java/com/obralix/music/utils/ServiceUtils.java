/*
 * Reports whether a service class appears among the running services the system lists, and shows a
 * one-button notice whose dismissal hands control back through the caller's listener.
 */
package com.obralix.music.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

import com.toh.mp3.music.player.R;

import app.dialog.DialogUtils;

/**
 * Whether one of the app's services runs, and the notice shown when playback already runs in the
 * background.
 */
public class ServiceUtils {

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no activity manager available, the service counts as not running.
        if (manager == null) return false;
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name, so a service of the same simple name from
            // another package does not match.
            if (serviceClass.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    public static void showRunningDialog(Context context, DialogInterface.OnDismissListener onDismiss) {
        // The listener fires when the dialog closes.
        DialogUtils.createDialogBuilder(context)
                .content(R.string.str_music_service_running)
                .positiveText(R.string.str_ok)
                .dismissListener(onDismiss)
                .show();
    }
}
