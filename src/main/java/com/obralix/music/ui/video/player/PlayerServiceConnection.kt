package com.obralix.music.ui.video.player

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Both callbacks are empty, and the binder passed on connect is never kept.
 */
class PlayerServiceConnection : ServiceConnection {
    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        // This is called when the connection with the service has been established
    }

    override fun onServiceDisconnected(className: ComponentName) {
        // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
    }
}
