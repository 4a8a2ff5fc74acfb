/*
 * A broadcast receiver whose onReceive takes no action for any intent. It also holds a Runnable
 * bound to checkInstance, which only reads BaseApplication's singleton, and a Handler on the main
 * looper.
 */
package com.obralix.music.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obralix.music.BaseApplication;

public class WakeupReceiver extends BroadcastReceiver {
    private final Runnable runnable = WakeupReceiver::checkInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    private static void checkInstance() {
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance();
        }
    }
}
