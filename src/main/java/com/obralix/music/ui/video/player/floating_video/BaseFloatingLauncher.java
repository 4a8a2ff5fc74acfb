package com.obralix.music.ui.video.player.floating_video;

/**
 * Abstract and empty, so subclasses inherit no fields or methods from it.
 */
public abstract class BaseFloatingLauncher {
}
