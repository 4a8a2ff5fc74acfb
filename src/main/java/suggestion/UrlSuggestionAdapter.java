/*
 * An ArrayAdapter over the distinct, non-empty URLs of the saved tabs, collected once when it is
 * constructed. Each row it draws gets a long-press handler that passes that row's URL to the
 * listener.
 */
package suggestion;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obralix.music.data.models.RecentTabItem;
import com.obralix.music.ui.browser.controller.RecentTabsHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Address-bar suggestions: the URLs of the saved browser tabs (RecentTabsHelper), filtered by the
 * typed text. A long press on a suggestion hands it to the listener to edit it in the field.
 */
public class UrlSuggestionAdapter extends ArrayAdapter<String> {

    public interface OnSuggestionListener {
        void onSuggestion(String suggestion);
    }

    private final OnSuggestionListener listener;

    public UrlSuggestionAdapter(Context context, OnSuggestionListener listener) {
        super(context, android.R.layout.simple_dropdown_item_1line, urls(context));
        this.listener = listener;
    }

    private static List<String> urls(Context context) {
        // LinkedHashSet drops repeated URLs but keeps first-seen order; tabs a, b, a give a, b.
        Set<String> urls = new LinkedHashSet<>();
        for (RecentTabItem item : RecentTabsHelper.loadTabs(context)) {
            if (item != null && !TextUtils.isEmpty(item.url)) {
                urls.add(item.url);
            }
        }
        // A snapshot taken at construction: tabs saved later do not appear in this adapter.
        return new ArrayList<>(urls);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The URL is read at bind time and captured. Rows are recycled, and the handler is
        // replaced on every bind, so a long press always reports the row's current item.
        String url = getItem(position);
        view.setOnLongClickListener(v -> {
            if (listener != null && url != null) {
                listener.onSuggestion(url);
            }
            // Returns true even with no listener, so the long press is always consumed.
            return true;
        });
        return view;
    }
}
