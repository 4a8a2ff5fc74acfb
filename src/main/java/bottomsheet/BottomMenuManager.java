package bottomsheet;

import com.obralix.music.utils.bottommenu.BottomMenuOptions;

import java.lang.ref.WeakReference;

public class BottomMenuManager {
    /**
     * Held weakly, so once no caller keeps a strong reference the manager can be collected and
     * getInstance makes a fresh one without options.
     */
    private static WeakReference<BottomMenuManager> instanceRef;
    private BottomMenuOptions options;

    public static BottomMenuManager getInstance() {
        if (instanceRef == null || instanceRef.get() == null) {
            instanceRef = new WeakReference<>(new BottomMenuManager());
        }
        return instanceRef.get();
    }

    /**
     * Detaches the item callback before dropping options, then clears the shared reference so the
     * next getInstance builds a new manager.
     */
    public void release() {
        if (options != null) {
            options.detachItemCallback();
            options = null;
        }
        instanceRef = null;
    }

    public BottomMenuOptions getOptions() {
        return options;
    }

    public void setOptions(BottomMenuOptions options) {
        this.options = options;
    }
}
