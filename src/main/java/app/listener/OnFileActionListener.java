/*
 * Callback given the source view, a FileInfo item and an integer action code.
 */
package app.listener;

import android.view.View;

import com.obralix.music.data.models.FileInfo;

public interface OnFileActionListener {
    void onFileAction(View view, FileInfo item, int actionType);
}
