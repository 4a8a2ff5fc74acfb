/*
 * Callbacks for a file row: selection toggles, item clicks and menu clicks, each with the row
 * position.
 */
package app.folder;

import android.view.View;

import com.obralix.music.data.models.FileInfo;

public interface FileItemListener {

    void onItemSelectionChanged(FileInfo fileInfo, int i, boolean isChecked);

    void onItemClick(View view, FileInfo fileInfo, int i);

    void onItemMenuClick(View view, FileInfo fileInfo, int i);
}
