package callback;

import android.app.Dialog;
import android.view.View;

import java.util.List;

/**
 * Called when a bottom menu item or one of its buttons is tapped, with the menu's dialog, the
 * chosen item (or the selected items) and the ids of the selected items.
 */
public interface BottomMenuActionListener<T> {
    void onItemClicked(View itemView, Dialog dialog, T result, List<Integer> selectedIds);
}
