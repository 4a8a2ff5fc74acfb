/*
 * Screen contract for showing the folder list and removing one excluded folder at its position.
 */
package folderlist;

import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

public interface FolderView extends EmptyStateView {
    void showFolders(List<Folder> folders);
    void onFolderRemoved(Folder folder, int position);
}
