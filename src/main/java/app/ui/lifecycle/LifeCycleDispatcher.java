/*
 * Holds lifecycle views and forwards a lifecycle stage to each in registration order; register
 * ignores null and views already present.
 */
package app.ui.lifecycle;

import com.obralix.music.ui.base.subview.LifeCycle;

import java.util.ArrayList;
import java.util.List;

public class LifeCycleDispatcher {

    private final List<BaseLifeCycleView> views = new ArrayList<>();

    public void register(BaseLifeCycleView view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public void unregister(BaseLifeCycleView view) {
        if (view != null) {
            views.remove(view);
        }
    }

    public void dispatch(LifeCycle lifeCycle) {
        // Indexed access re-reads the size on each pass and, unlike an iterator, raises no
        // ConcurrentModificationException if a callback changes the list.
        for (int i = 0; i < views.size(); i++) {
            // ON_CREATE calls onCreate again, on top of the call from each view's constructor; any
            // other value does nothing.
            if (lifeCycle == LifeCycle.ON_CREATE)
                views.get(i).onCreate();
            else if (lifeCycle == LifeCycle.ON_START)
                views.get(i).onStart();
            else if (lifeCycle == LifeCycle.ON_RESUME)
                views.get(i).onResume();
            else if (lifeCycle == LifeCycle.ON_PAUSE)
                views.get(i).onPause();
            else if (lifeCycle == LifeCycle.ON_STOP)
                views.get(i).onStop();
            else if (lifeCycle == LifeCycle.ON_DESTROY)
                views.get(i).onDestroy();

        }
    }
}
