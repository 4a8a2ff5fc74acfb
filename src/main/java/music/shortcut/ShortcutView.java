/*
 * View contract for the shortcut screen: it receives a map from shortcut type to its items, plus
 * the loading-progress calls the presenter uses, which come through EmptyStateView.
 */
package music.shortcut;

import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.HashMap;
import java.util.List;

public interface ShortcutView extends EmptyStateView {
    void showShortcuts(HashMap<ShortcutHelper.TYPE, List<Shortcutable>> dataMap);
}
