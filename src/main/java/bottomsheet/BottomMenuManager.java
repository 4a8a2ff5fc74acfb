package bottomsheet;

import com.obralix.music.utils.bottommenu.BottomMenuOptions;

public class BottomMenuManager {
    /**
     * Held until release, so the options set before a dialog is shown are there when the dialog
     * reads them; after release getInstance makes a fresh one without options.
     */
    private static BottomMenuManager instance;
    private BottomMenuOptions options;

    public static BottomMenuManager getInstance() {
        if (instance == null) {
            instance = new BottomMenuManager();
        }
        return instance;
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
        instance = null;
    }

    public BottomMenuOptions getOptions() {
        return options;
    }

    public void setOptions(BottomMenuOptions options) {
        this.options = options;
    }
}
