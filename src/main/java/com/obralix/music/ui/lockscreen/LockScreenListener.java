package com.obralix.music.ui.lockscreen;

/**
 * Told by the lock-screen views when the user unlocks.
 */
public interface LockScreenListener {
    void onUnlock();
}
