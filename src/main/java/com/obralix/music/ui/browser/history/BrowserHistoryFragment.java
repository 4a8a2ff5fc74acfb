/*
 * Lists browser history, searches it and deletes entries by calling a presenter and rendering what
 * it returns. onCreate builds the presenter and attaches this fragment as its view. onViewCreated
 * binds an adapter to the shared historyItems list, wires the search box and the delete-all
 * button, and then asks for a reload. Results arrive through showResults, which drops replies
 * whose query no longer matches the search box, replaces the list, and recomputes which of the
 * list, the empty view, the search box and the delete button are visible.
 */
package com.obralix.music.ui.browser.history;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.browser.BaseBrowserFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import analytics.FirebaseEvents;

import app.browser.BrowserHistoryPresenter;

import app.dialog.DialogUtils;

import com.obralix.music.ui.browser.models.BrowserHistory;

import web.bridge.WebViewCallback;

public class BrowserHistoryFragment extends BaseBrowserFragment implements BrowserHistoryView {

    //region Bind views
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_delete)
    AppCompatImageView ivDeleteAll;
    @BindView(R.id.rv_histories)
    RecyclerView rvHistories;
    @BindView(R.id.empty_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.search_view)
    SearchView searchView;
    //endregion

    private Context context;
    /**
     * The adapter holds this same list instance and also removes rows from it, so the list is
     * refilled in place and never reassigned.
     */
    private final List<BrowserHistory> historyItems = new ArrayList<>();
    private ItemBrowserHistoryAdapter adapter;
    private Unbinder unbinder;
    private BrowserHistoryPresenter presenter;
    private MaterialDialog dialog;
    /**
     * May be null; onOpen only loads a URL when it is set.
     */
    private WebViewCallback browserController;

    public static BrowserHistoryFragment newInstance(WebViewCallback browserController) {
        // The arguments bundle is empty; the callback is passed through a field setter instead.
        Bundle bundle = new Bundle();
        BrowserHistoryFragment fragment = new BrowserHistoryFragment();
        fragment.setBrowserListener(browserController);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showResults(List<BrowserHistory> historyList, String query) {
        // Views are null once they have been unbound in onDestroyView, so late presenter replies
        // are ignored.
        if (searchView == null) return;
        // Discards stale replies: if results for "ab" arrive after the box already reads "abc",
        // they are dropped.
        if (!TextUtils.equals(query, searchView.getQuery().toString())) return;
        this.historyItems.clear();
        this.historyItems.addAll(historyList);
        // A full refresh is needed because the entire contents of the shared list were replaced.
        adapter.notifyDataSetChanged();

        updateEmptyState();
    }

    @Override
    public void refreshHistories() {
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (historyItems.isEmpty()) {
            ivDeleteAll.setVisibility(View.GONE);
            emptyAdView.setVisibility(View.VISIBLE);
            // An empty list with no query means the history itself is empty, so the ad is shown
            // and the search box is collapsed and hidden.
            if (searchView.getQuery() == null || TextUtils.isEmpty(searchView.getQuery().toString())) {
                emptyAdView.setMessage(getString(R.string.msg_empty_data));
                emptyAdView.showAd();
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchView.setVisibility(View.GONE);
            } else {
                // An empty list with a query means only the search found nothing, so the search
                // box stays available and the ad is cleared.
                emptyAdView.setMessage(getString(R.string.msg_no_data_found));
                emptyAdView.clearAd();
            }
        } else {
            ivDeleteAll.setVisibility(View.VISIBLE);
            emptyAdView.setVisibility(View.GONE);
            rvHistories.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
        }

        // While the search box is expanded, delete-all stays hidden even when there are results.
        if (!searchView.isIconified() && !historyItems.isEmpty()) {
            ivDeleteAll.setVisibility(View.GONE);
        }
    }

    public void setBrowserListener(WebViewCallback listener) {
        this.browserController = listener;
    }

    @Override
    protected String getTrackingName() {
        return "browser_history";
    }

    @Override
    public void onOpen(BrowserHistory item) {
        if (browserController != null) {
            browserController.canGoBack();
            browserController.loadUrl(item.getUrl());
        }
    }

    @Override
    public void loadUrl(String url) {

    }

    @Override
    public void onDelete(BrowserHistory item) {
        // Only the presenter is told here; the adapter removes the row from the shared list itself
        // after this callback returns.
        presenter.removeHistory(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        presenter = new BrowserHistoryPresenter<>(context);
        // The presenter needs this view attached before onViewCreated calls reloadHistory.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browser_history, container, false);
        // The unbinder is kept so that onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed before the views are unbound, so it does not outlive the layout
        // it belongs to.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //region Init views
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // The adapter receives the fragment's own list, so changes made on either side are seen by
        // both.
        adapter = new ItemBrowserHistoryAdapter(context, historyItems, this);
        rvHistories.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvHistories.setAdapter(adapter);
        ivDeleteAll.setOnClickListener(this::onDeleteAllClick);
        // The button and empty view start hidden, and updateEmptyState decides their visibility
        // once the first results arrive.
        ivDeleteAll.setVisibility(View.GONE);
        emptyAdView.setVisibility(View.GONE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke starts a new search, and showResults filters out replies that are
                // out of date. Returning false leaves the SearchView's default handling in place.
                presenter.searchHistory(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                presenter.searchHistory(query);
                return false;
            }
        });
        searchView.setOnSearchClickListener(this::onSearchClick);
        searchView.setOnCloseListener(this::onSearchClose);
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChange);
        //endregion

        presenter.reloadHistory();
    }

    private void onNavigationClick(View v) {
        getActivity().onBackPressed();
    }

    private void onDeleteAllClick(View v) {
        showDeleteAllDialog();
    }

    private void onSearchClick(View v) {
        // Expanding the search box re-runs the search with whatever text it already holds.
        if (searchView.getQuery() != null) {
            presenter.searchHistory(searchView.getQuery().toString());
        }
    }

    /**
     * Restores the delete button to match the list and restores the title. Returning false lets
     * the SearchView collapse normally.
     */
    private boolean onSearchClose() {
        if (!UtilsLib.isEmptyList(historyItems)) {
            ivDeleteAll.setVisibility(View.VISIBLE);
        } else {
            ivDeleteAll.setVisibility(View.GONE);
        }
        toolbar.setTitle(getString(R.string.menu_history));
        return false;
    }

    private void onSearchFocusChange(View view, boolean hasFocus) {
        DebugLog.loge("hasFocus: " + hasFocus);
        // While typing, the title and delete-all are cleared out of the way. Losing focus with an
        // empty box searches "", which brings back the full history.
        if (hasFocus) {
            ivDeleteAll.setVisibility(View.GONE);
            toolbar.setTitle("");
        } else {
            if (searchView.getQuery() == null || TextUtils.isEmpty(searchView.getQuery().toString())) {
                presenter.searchHistory("");
            }
        }
    }

    private void showDeleteAllDialog() {
        // Any earlier dialog is dismissed first, so only one confirmation is ever shown at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The positive button is the cancel action and the negative button performs the deletion.
        // The prompt checkbox for also clearing the cache starts checked.
        dialog = DialogUtils.createDialogBuilder(context)
                .title(R.string.lbl_delete_all_history)
                .content(R.string.msg_confirm_delete_all_history)
                .checkBoxPrompt(getString(R.string.menu_clear_history_cache), true, (buttonView, isChecked) -> {
                    onClearHistoryChecked(buttonView, isChecked);
                })
                .positiveText(R.string.action_cancel)
                .onPositive((dialog, which) -> {
                    onCancelClicked(dialog, which);
                })
                .negativeText(R.string.action_delete_all)
                .onNegative((dialog, which) -> {
                    onDeleteConfirmed(dialog, which);
                })
                .build();

        // A failure while showing the dialog is only printed, and the screen stays as it was.
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private void onClearHistoryChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            FirebaseEvents.logPopupEvent(getTrackingName(), "clear_history_checked", "browser_history");
        } else {
            FirebaseEvents.logPopupEvent(getTrackingName(), "clear_history_unchecked", "browser_history");
        }
    }

    private void onDeleteConfirmed(MaterialDialog dialog, @SuppressWarnings("unused") DialogAction which) {
        // History is always cleared here. Cookies and web storage are cleared only if the dialog's
        // checkbox is still checked.
        presenter.clearAllHistory();
        if (dialog.isPromptCheckBoxChecked()) {
            clearBrowsingData();
        }

        // Empties the list on screen at once. showResults accepts this only while the search box
        // is empty, because it compares the query.
        showResults(new ArrayList<>(), "");

        FirebaseEvents.logPopupEvent(getTrackingName(), "delete", "browser_history");
    }

    private void onCancelClicked(@SuppressWarnings("unused") MaterialDialog dialog, @SuppressWarnings("unused") DialogAction which) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "browser_history");
    }

    /**
     * Passing a null callback to removeAllCookies means no completion result is delivered.
     * deleteAllData clears web storage for all origins.
     */
    public void clearBrowsingData() {
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
    }
}
