/*
 * View contract for the folder browser, which shows either pinned folders or a path's file
 * listing.
 */
package app.folder;

import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

public interface FolderBrowserView extends EmptyStateView {
        void showFolders(List<Folder> result);
        void showFiles(String folderPath, List<FileInfo> result);
}
