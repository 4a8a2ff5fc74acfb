/*
 * Collects title and icon pairs through add, then shows them as rows of a modal ListPopupWindow
 * anchored to a view. The two lists grow together, so row p is the p-th add call. A tap dismisses
 * the popup and then passes the row's position to the listener.
 */
package popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small drop-down of actions (text with an icon) shown under an anchor view; a tap reports the
 * item's position in add order to the listener and closes the popup.
 */
public class ActionPopupMenu {

    /**
     * titles and icons are kept in step by index, so icons.get(position) in getView matches the
     * row's title.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();

    public void add(String title, int iconRes) {
        titles.add(title);
        icons.add(iconRes);
    }

    public void show(Context context, View anchor, AdapterView.OnItemClickListener listener) {
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(icons.get(position), 0, 0, 0);
                // A 12dp gap between icon and text, converted to pixels with the screen density;
                // for example, 12 × 2.0 = 24 px.
                view.setCompoundDrawablePadding((int) (12 * context.getResources().getDisplayMetrics().density));
                return view;
            }
        });
        popup.setAnchorView(anchor);
        popup.setModal(true);
        // The width is a fixed 220dp, for example 660 px at density 3.0.
        popup.setWidth((int) (220 * context.getResources().getDisplayMetrics().density));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // The popup closes before the listener runs. A null listener only closes it.
            popup.dismiss();
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        popup.show();
    }
}
