/*
 * Starts MusicService as a foreground service with a fixed action string, then closes itself from
 * onCreate.
 */
package com.obralix.music.ui.custom;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseActivity;
import com.utility.DebugLog;

public class ActivityBindService extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent serviceIntent = new Intent(this, MusicService.class);
            serviceIntent.setAction("com.toh.mp3.music.player.pause");
            ContextCompat.startForegroundService(this, serviceIntent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // finish() sits outside the try, so the activity still closes when starting the service
        // throws; that failure is only logged.
        finish();
    }
}
