/*
 * Once the music service connects, the activity finishes. If storage permission is granted, it
 * then hands the shortcut's string extra to ContextMenuHelper.handleShortcut or forwards a
 * queue-widget song click to MusicService with its song id. Without the permission it only shows a
 * toast, and any other action does nothing beyond finishing. The binding from
 * MusicPlayer.bindMusicService is released in onDestroy.
 */
package com.obralix.music.shortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.helper.ContextMenuHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.PermissionHelper;

/**
 * Entry point for app shortcuts and queue widget song clicks. It binds the music service, acts
 * once the service is connected, and calls finish from the connection callback.
 */
public class ReceiveAppShortcutActionActivity extends BaseActivity {
    /**
     * Handle kept so onDestroy can unbind what onCreate bound.
     */
    private MusicPlayer.ServiceBinding musicServiceBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured as final for the connection callback, which runs later.
        final Intent startIntent = getIntent();
        musicServiceBinding = MusicPlayer.bindMusicService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // finish only requests destruction, so the rest of this callback still runs;
                // onDestroy unbinds afterwards.
                ReceiveAppShortcutActionActivity.this.finish();
                if (!PermissionUtils.isGranted(PermissionHelper.getStoragePermissions())) {
                    ToastUtils.showShort(R.string.str_lbl_permission_storage_denied);
                    return;
                }
                if (TextUtils.equals(startIntent.getAction(), "ACTION_FROM_APP_SHORTCUT") &&
                        startIntent.getExtras() != null) {
                    // Uses the application context because this activity is already finishing.
                    ContextMenuHelper contextMenuHelper = new ContextMenuHelper(getApplicationContext(), null);
                    contextMenuHelper.handleShortcut(startIntent.getExtras().getString("ACTION_FROM_APP_SHORTCUT"));
                } else if (TextUtils.equals(startIntent.getAction(), "com.obralix.music.app_widget_queue.CLICK_SONG")) {
                    Intent songIntent = new Intent(ReceiveAppShortcutActionActivity.this, MusicService.class);
                    songIntent.setAction("com.obralix.music.app_widget_queue.CLICK_SONG");
                    songIntent.putExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID",
                            startIntent.getLongExtra("com.obralix.music.app_widget_queue.EXTRA_ITEM_SONG_ID", 0L));
                    ReceiveAppShortcutActionActivity.this.startService(songIntent);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        MusicPlayer.unbindFromService(musicServiceBinding);
        super.onDestroy();
    }
}
