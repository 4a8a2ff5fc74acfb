/*
 * Two folder callbacks, each given the Folder and its position; one also gets the clicked View.
 */
package folder;

import android.view.View;

import com.obralix.music.data.models.Folder;

public interface FolderItemListener {
    void onFolderOptionClick(Folder model, int pos);

    void onFolderItemClick(View view, Folder model, int pos);
}
