/*
 * Callback that receives a dialog together with its content view.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

public interface DialogViewCallback {
    void onDialogView(View view, Dialog dialog);
}
