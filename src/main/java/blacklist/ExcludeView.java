package blacklist;

import com.obralix.music.ui.base.BaseView;

import java.util.List;

/**
 * The blacklist screen as its presenter sees it: the rows to show (headers, folders, songs).
 */
public interface ExcludeView extends BaseView {
    void onSongsLoaded(List<Object> objects);

    void onListNotScrollable();

    void showFloatingButton();
}
