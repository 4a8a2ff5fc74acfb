package listener;

import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Header;

/**
 * Folder rows and the folders header of the blacklist list.
 */
public interface FolderExcludeListener {
    void onRemoveExcludedFolder(Folder folder);

    void onAddAllFolders(Header header);

    void onRemoveAllFolders(Header header);
}
