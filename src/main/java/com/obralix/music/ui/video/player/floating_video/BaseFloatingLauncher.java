package com.obralix.music.ui.video.player.floating_video;

/**
 * Abstract, so each launcher says how it shows the floating video.
 */
public abstract class BaseFloatingLauncher {
    public abstract void show();
}
