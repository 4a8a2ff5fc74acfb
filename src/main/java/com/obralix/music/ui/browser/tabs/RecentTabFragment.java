/*
 * Keeps its own copy of the tab list and rebuilds a plain string ArrayAdapter from it whenever the
 * list is replaced or the view is created, so setTabs may be called before or after onCreateView.
 * Rows map one to one onto tabs by position. Each tap or long press hands the matching
 * RecentTabItem and its position to the listener given to newInstance.
 */
package com.obralix.music.ui.browser.tabs;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obralix.music.data.models.RecentTabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The open browser tabs as a list: a tap selects a tab, a long press closes it. The host
 * (BrowserFragment) refreshes the list through setTabs.
 */
public class RecentTabFragment extends Fragment {

    public interface RecentTabListener {
        void onItemClick(RecentTabItem item, int position);

        void onDeleteClick(RecentTabItem item, int position);
    }

    private final List<RecentTabItem> tabs = new ArrayList<>();
    /**
     * Set only by newInstance and not kept in the fragment arguments, so it is null for an
     * instance made any other way; both click handlers then do nothing.
     */
    private RecentTabListener listener;
    private ArrayAdapter<String> adapter;

    public static RecentTabFragment newInstance(RecentTabListener listener) {
        RecentTabFragment fragment = new RecentTabFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        // opaque: the list shows over the web page
        TypedArray background = inflater.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        listView.setBackgroundColor(background.getColor(0, Color.WHITE));
        background.recycle();
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null && position < tabs.size()) {
                listener.onItemClick(tabs.get(position), position);
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (listener != null && position < tabs.size()) {
                listener.onDeleteClick(tabs.get(position), position);
            }
            // Returning true consumes the long press, so no ordinary click, and so no tab
            // selection, follows it.
            return true;
        });
        showTabs();
        return listView;
    }

    public void setTabs(List<RecentTabItem> items) {
        tabs.clear();
        if (items != null) {
            tabs.addAll(items);
        }
        showTabs();
    }

    private void showTabs() {
        // Before onCreateView there is no adapter; the tabs stay stored and are shown once the
        // view is built.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (RecentTabItem item : tabs) {
            // The label is the tab's title if not empty, else the URL its WebView currently shows,
            // else the stored url, else an empty string. For example, a tab with no title whose
            // WebView has loaded a page shows that page's address.
            String url = item.webView != null && item.webView.getUrl() != null ? item.webView.getUrl() : item.url;
            adapter.add(!TextUtils.isEmpty(item.title) ? item.title : (url == null ? "" : url));
        }
        adapter.notifyDataSetChanged();
    }
}
