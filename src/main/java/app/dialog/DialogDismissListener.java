/*
 * Callback contract for code that must react when a given dialog closes.
 */
package app.dialog;

import android.content.DialogInterface;

public interface DialogDismissListener {
    void onDialogDismissed(DialogInterface dialog);
}
