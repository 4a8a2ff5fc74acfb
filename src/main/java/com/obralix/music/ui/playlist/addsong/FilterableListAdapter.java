/*
 * Base RecyclerView adapter that holds a master item list and narrows it by a text query through
 * an Android Filter. Subclasses supply the matching in filterItems and the display in showAllItems
 * and showFilteredItems. updateItems swaps the master list, then either shows everything or
 * re-runs the current query. The filter matches on a worker thread and publishes on the main
 * thread, and highlightText colours the query inside a result view.
 */
package com.obralix.music.ui.playlist.addsong;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.auto.link.textview.AutoLinkMode;
import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements Filterable {
    /**
     * Last trimmed constraint seen by the filter; it is written on the filter's worker thread and
     * read on the main thread to discard stale results.
     */
    protected String query = "";
    protected Filter filter = null;
    private Filter.FilterListener filterListener;

    /**
     * Master list; every read and write locks on this list, so filtering never sees a
     * half-replaced list.
     */
    protected final List<T> items = new ArrayList<>();

    protected abstract List<T> filterItems(CharSequence constraint);

    protected abstract void onFilterCleared();

    protected abstract void showAllItems(List<T> items);

    protected abstract void showFilteredItems(List<T> items);

    public void updateItems(List<T> items) {
        replaceItems(items);
        // clear search text, or do filter
        if (TextUtils.isEmpty(query.trim())) {
            // search text is empty, show all items
            showAllItems(items);
        } else {
            // keep current search text and filter, re-filter to get suitable filtered items
            onFilterCleared();
            // Filtering is asynchronous, so the filtered rows appear later, through
            // publishResults.
            applyFilter(query);
        }
    }

    public void applyFilter(String query) {
        // A null query is ignored; an empty one still runs the filter.
        if (query != null) {
            getFilter().filter(query, filterListener);
        }
    }

    public void setFilterListener(Filter.FilterListener listener) {
        filterListener = listener;
    }

    protected void replaceItems(List<T> items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    protected void highlightText(AutoLinkTextView tvResult) {
        try {
            if (!TextUtils.isEmpty(query)) {
                tvResult.setText(null);
                // escape regex special characters of the query
                String regex = query.replaceAll("[\\[\\]{})(|+?^$\\\\.*]", "\\\\$0");
                // Escaping makes the query match literally: "a.b(" becomes "a\.b\(", so the dot
                // does not match any character. The custom mode then colours each match with the
                // theme accent.
                tvResult.setAutoLinkModes(AutoLinkMode.MODE_CUSTOM);
                tvResult.clearCustomRegex();
                tvResult.setCustomRegexMinLength(1);
                tvResult.setCustomModeColor(MusicUtils.getThemeColor(tvResult.getContext(), R.attr.home_accent_color));
                tvResult.setCustomRegex(regex);
            } else {
                tvResult.clearCustomRegex();
            }
        } catch (Throwable throwable) {
            // Any failure while building the pattern leaves the view with no custom regex, so the
            // text shows without highlight.
            throwable.printStackTrace();
            tvResult.clearCustomRegex();
        }
    }

    protected void setQuery(String query) {
        this.query = query;
    }

    @Override
    public Filter getFilter() {
        // Built once and reused, so every call shares one Filter.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    query = constraint.toString().trim();
                    List<T> items;
                    synchronized (FilterableListAdapter.this.items) {
                        items = filterItems(constraint);
                    }
                    FilterResults result = new FilterResults();
                    result.values = items;
                    result.count = items.size();
                    return result;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Drops results whose constraint no longer matches query: if filtering for
                    // "roc" has already set query to "roc" when the "ro" results arrive, the "ro"
                    // list is not shown.
                    if (results != null
                            && TextUtils.equals(query, constraint.toString().trim())) {
                        showFilteredItems((List<T>) results.values);
                    }
                }
            };
        }
        return filter;
    }
}
