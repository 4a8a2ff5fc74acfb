/*
 * Names six lifecycle stages, declared in order from create to destroy.
 */
package com.obralix.music.ui.base.subview;

public enum LifeCycle {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY
}
