/*
 * Static helper whose register method has an empty body and does nothing.
 */
package com.obralix.music.ui.base;

final public class BaseActivityUtils {

    static public void register(BaseActivity.ActivityResultListener activityResultListener) {
    }
}
