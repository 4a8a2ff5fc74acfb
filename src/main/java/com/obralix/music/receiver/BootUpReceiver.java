/*
 * Starts MusicService in the foreground with the pause action whenever a broadcast arrives, then
 * shows the app's recommendation notification. Any exception from either step is logged through
 * DebugLog instead of propagating out of onReceive.
 */
package com.obralix.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.obralix.music.BaseApplication;
import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;

public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // initialization - but no playing.
            Intent i = new Intent(context, MusicService.class);
            i.setAction("com.toh.mp3.music.player.pause");
            ContextCompat.startForegroundService(context, i);
            BaseApplication.showRecommendNotification(context);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }
}
