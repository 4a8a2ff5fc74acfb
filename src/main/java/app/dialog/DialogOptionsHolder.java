/*
 * Lazily created process-wide holder for one CommonDialogOptions, used to hand options across to a
 * dialog. release destroys the stored options and drops the instance, so the next getInstance call
 * builds a fresh holder with no options.
 */
package app.dialog;

import com.obralix.music.utils.dialogutils.CommonDialogOptions;

public class DialogOptionsHolder {
    private CommonDialogOptions options;

    private static DialogOptionsHolder instance;

    public static DialogOptionsHolder getInstance() {
        if (instance == null) {
            instance = new DialogOptionsHolder();
        }
        return instance;
    }

    public void release() {
        if (options != null) {
            options.destroy();
        }
        instance = null;
    }

    public CommonDialogOptions getOptions() {
        return options;
    }

    public void setOptions(CommonDialogOptions options) {
        this.options = options;
    }
}
