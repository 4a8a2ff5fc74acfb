/*
 * Contract FolderPresenter drives: shows two folder lists, reports activity, shows banner ads,
 * handles item clicks.
 */
package folder;

import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

public interface FolderView extends EmptyStateView, FolderItemListener {

    void showNativeBannerAds();

    boolean isActive();

    void showFolders(List<Folder> includedFolders, List<Folder> excludedFolders);
}
