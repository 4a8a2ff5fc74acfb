/*
 * Lifecycle contract for views: ads-visibility callbacks plus an onCreate hook.
 */
package app.ui.lifecycle;

import com.obralix.music.ui.base.AdsVisibilityListener;

public interface LifeCycleCallbacks extends AdsVisibilityListener {

    void onCreate();

}
