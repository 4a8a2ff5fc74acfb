/*
 * Shows the saved browser bookmarks in a list and lets the user search, open, edit, remove or
 * delete all of them. A BookmarkPresenter made in onCreate is attached with this fragment as its
 * view. The fragment asks it to load or search, and results come back through onBookmarksLoaded.
 * That method drops a result whose query no longer matches the search box, and otherwise copies it
 * into the list the adapter shares. Row taps and popup-menu choices come back from the adapter
 * through the BookmarkActionListener methods, and opening a bookmark is handed to the
 * WebViewCallback given to newInstance.
 */
package com.obralix.music.ui.browser.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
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
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.utility.UtilsLib;

import analytics.FirebaseEvents;

import app.dialog.DialogUtils;

import app.bookmark.BookmarkPresenter;

import com.obralix.music.ui.browser.models.Bookmark;

import web.bridge.WebViewCallback;

import java.util.ArrayList;
import java.util.List;

public class BrowserBookmarkFragment extends BaseFragment implements BrowserBookmarkView {

    //region [Variables]

    @BindView(R.id.toolbar)         Toolbar             toolbar;
    @BindView(R.id.iv_delete)       AppCompatImageView  ivDeleteAll;
    @BindView(R.id.rv_bookmarks)    RecyclerView        rvBookmarks;
    @BindView(R.id.empty_view)      EmptyAdView         emptyAdView;
    @BindView(R.id.search_view)     SearchView          searchView;

    private Unbinder unbinder;
    private Context context;

    /**
     * This same instance is handed to the adapter in onViewCreated, so it is only cleared and
     * refilled, never replaced; the adapter reads it directly.
     */
    private final List<Bookmark> bookmarks = new ArrayList<>();
    private ItemBrowserBookmarkAdapter adapter;
    private BookmarkPresenter bookmarkManager;

    /**
     * Only one dialog is tracked at a time: each show method dismisses a showing one before
     * building the next, and onDestroyView dismisses it so it does not outlive the view.
     */
    private MaterialDialog dialog;
    /**
     * Set through newInstance or setPresenter; while it is null, tapping a bookmark does nothing.
     */
    private WebViewCallback presenter;

    //endregion

    //Fragment Life-cycle
    //region
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The presenter exists before any view does; the first load is only requested in
        // onViewCreated, once the bound views are ready.
        bookmarkManager = new BookmarkPresenter(context);
        bookmarkManager.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser_bookmark, container, false);
        // Fills the @BindView fields; the returned unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still on screen is dismissed before the bound fields are cleared, so it is not
        // left attached after the view is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // The adapter shares the bookmarks list and reports row actions back to this fragment.
        adapter = new ItemBrowserBookmarkAdapter(context, bookmarks, this);
        rvBookmarks.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvBookmarks.setAdapter(adapter);

        ivDeleteAll.setOnClickListener(this::onDeleteAllClick);
        // Both start hidden; updateEmptyState shows the right one once the first result arrives.
        ivDeleteAll.setVisibility(View.GONE);
        emptyAdView.setVisibility(View.GONE);

        // Every keystroke and every submit reruns the search; returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                bookmarkManager.searchBookmarks(query);
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                bookmarkManager.searchBookmarks(query);
                return false;
            }
        });
        searchView.setOnCloseListener(this::onSearchClosed);
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);

        // First load; its result arrives through onBookmarksLoaded.
        bookmarkManager.loadBookmarks();
    }

    //endregion
    // End : Fragment Life-cycle


    //region [Methods]

    /**
     * Called when user click on navigation icon
     */
    private void onNavigationClick(View view) {
        getActivity().onBackPressed();
    }

    /**
     * Called when user click on delete-all-bookmark icon
     */
    private void onDeleteAllClick(View view) {
        showDeleteAllDialog();
    }

    /**
     * Called when user close search
     */
    private boolean onSearchClosed() {
        // Delete-all returns only when there is something to delete, and the title cleared when
        // search took focus is put back.
        if (!UtilsLib.isEmptyList(bookmarks)) {
            ivDeleteAll.setVisibility(View.VISIBLE);
        } else {
            ivDeleteAll.setVisibility(View.GONE);
        }
        toolbar.setTitle(getString(R.string.lbl_bookmarks));

        // Returning false lets the SearchView clear its text and collapse as it normally does.
        return false;
    }

    /**
     * Called when the search field gains or loses focus
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        // While the search box has focus, the title is blanked and delete-all is hidden.
        if (hasFocus) {
            ivDeleteAll.setVisibility(View.GONE);
            toolbar.setTitle("");
        } else {
            // Leaving the box empty reruns an empty search, so the full list comes back after the
            // user erases the query.
            if (searchView.getQuery().toString().isEmpty()) {
                bookmarkManager.searchBookmarks("");
            }
        }
    }

    private void showDeleteAllDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = DialogUtils.createDialogBuilder(context)
                .title(R.string.lbl_delete_all_bookmark)
                .content(R.string.confirm_delete_all_bookmark)
                .negativeText(R.string.action_cancel)
                .onNegative(this::onDeleteAllCancelled)
                .positiveText(R.string.action_delete_all)
                .onPositive(this::onDeleteAllConfirmed)
                .build();
        // Any exception from show is caught and printed, leaving dialog assigned but not showing.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDeleteAllCancelled(MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "confirm_delete_bookmark_all");
    }

    private void onDeleteAllConfirmed(MaterialDialog dialog, DialogAction which) {
        bookmarkManager.deleteAllBookmarks();
        // Empties the local list at once through the normal delivery path with an empty query; if
        // the search box holds text, onBookmarksLoaded ignores this call and the shown rows stay
        // until the next search result.
        onBookmarksLoaded(new ArrayList<>(), "");
        FirebaseEvents.logPopupEvent(getTrackingName(), "delete", "confirm_delete_bookmark_all");
    }

    //endregion

    //region [BrowserBookmarkView]

    @Override
    public void refreshView() {
        updateEmptyState();
    }

    @Override
    public void onBookmarksLoaded(List<Bookmark> bookmarks, String query) {
        // Drops results for another query, e.g. a result for "ne" arriving after the box reads
        // "new". Also does nothing once unbinding has set searchView to null.
        if (searchView == null || !TextUtils.equals(query, searchView.getQuery().toString())) return;

        // Copies into the shared list instead of replacing it, so the adapter keeps reading the
        // same instance.
        this.bookmarks.clear();
        this.bookmarks.addAll(bookmarks);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onBookmarkClick(Bookmark bookmark) {
        if (presenter != null) {
            presenter.canGoBack();
            presenter.loadUrl(bookmark.getUrl());
        }
    }

    @Override
    public void onBookmarkRemove(Bookmark bookmark) {
        showRemoveDialog(bookmark);
    }

    @Override
    public void onBookmarkEdit(Bookmark bookmark, int position) {
        showEditDialog(bookmark, position);
    }

    //endregion

    public static BrowserBookmarkFragment newInstance(WebViewCallback presenter) {
        // The argument bundle stays empty; the callback is kept only in a field.
        Bundle bundle = new Bundle();

        BrowserBookmarkFragment fragment = new BrowserBookmarkFragment();
        fragment.setPresenter(presenter);
        fragment.setArguments(bundle);

        return fragment;
    }

    public void setPresenter(WebViewCallback presenter) {
        this.presenter = presenter;
    }

    public void showRemoveDialog(Bookmark bookmark) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = DialogUtils.createDialogBuilder(context)
                .title(R.string.menu_remove_bookmark)
                .content(R.string.confirm_remove_bookmark)
                .negativeText(R.string.action_cancel)
                .onNegative(this::onRemoveCancelled)
                .positiveText(R.string.action_remove)
                .onPositive((dialog, which) -> onRemoveConfirmed(bookmark, dialog, which))
                .build();

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRemoveCancelled(MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "confirm_delete_bookmark");
    }

    private void onRemoveConfirmed(Bookmark bookmark, MaterialDialog dialog, DialogAction which) {
        bookmarkManager.deleteBookmark(bookmark);
        // List.remove(Object) goes by equals and removes the first matching entry, then the whole
        // list is redrawn.
        bookmarks.remove(bookmark);
        adapter.notifyDataSetChanged();

        FirebaseEvents.logPopupEvent(getTrackingName(), "delete", "confirm_delete_bookmark");
    }

    public void showEditDialog(Bookmark bookmark, int position) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Inflated without a parent because the dialog hosts it as its custom view.
        View layout = LayoutInflater.from(context).inflate(R.layout.subview_edit_bookmark, null);
        AppCompatEditText etTitle = layout.findViewById(R.id.et_title);
        AppCompatEditText etUrl = layout.findViewById(R.id.et_url);

        etTitle.setText(bookmark.getTitle());
        etUrl.setText(bookmark.getUrl());

        // autoDismiss(false) keeps the dialog open when a button is pressed, so each button
        // handler dismisses it itself and a failed check can leave it open. cancelable(false)
        // stops back presses and outside taps from closing it.
        dialog = DialogUtils.createDialogBuilder(context)
                .title(R.string.action_edit_bookmark)
                .cancelable(false)
                .autoDismiss(false)
                .customView(layout, true)
                .negativeText(R.string.action_cancel)
                .onNegative(this::onEditCancelled)
                .positiveText(R.string.action_edit)
                .onPositive((dialog, which) -> onEditConfirmed(etTitle, etUrl, bookmark, position, dialog, which))
                .build();

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEditCancelled(MaterialDialog dialog, DialogAction which) {
        // Needed because autoDismiss is off.
        dialog.dismiss();
        FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "edit_bookmark");
    }

    private void onEditConfirmed(AppCompatEditText etTitle, AppCompatEditText etUrl, Bookmark bookmark, int position, MaterialDialog dialog, DialogAction which) {
        // Checks run in this order: empty title, empty URL, then URL format. The first failure
        // focuses that field, shows the error and returns with the dialog still open; e.g. a title
        // of "  " trims to empty and fails before the URL is read.
        String newTitle = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(newTitle)) {
            etTitle.requestFocus();
            UtilsLib.showErrorNullOrEmpty(etTitle, context.getString(R.string.msg_field_empty));
            return;
        }

        String newUrl = etUrl.getText().toString().trim();
        if (TextUtils.isEmpty(newUrl)) {
            etUrl.requestFocus();
            UtilsLib.showErrorNullOrEmpty(etUrl, context.getString(R.string.msg_field_empty));
            return;
        }

        if (!UtilsLib.isUrlFormat(newUrl)) {
            etUrl.requestFocus();
            UtilsLib.showErrorNullOrEmpty(etUrl, context.getString(R.string.lbl_invalid_url));
            return;
        }

        // The bookmark is changed in place, so the list entry at position already holds the new
        // values before storage is updated.
        bookmark.setTitle(newTitle);
        bookmark.setUrl(newUrl);

        bookmarkManager.updateBookmark(bookmark);
        // Reruns the current query so the list is refetched, e.g. when an edited title no longer
        // matches the search; meanwhile notifyItemChanged redraws the edited row.
        bookmarkManager.searchBookmarks(searchView.getQuery().toString());
        adapter.notifyItemChanged(position);

        dialog.dismiss();

        FirebaseEvents.logPopupEvent(getTrackingName(), "edit", "edit_bookmark");
    }

    /**
     * Update view for the current bookmark list
     */
    private void updateEmptyState() {
        // A non-empty list shows delete-all, the list and the search box. An empty list shows the
        // empty view, with its wording and ad chosen by whether a query is typed.
        if (!bookmarks.isEmpty()) {
            ivDeleteAll.setVisibility(View.VISIBLE);
            emptyAdView.setVisibility(View.GONE);
            rvBookmarks.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
        } else {
            ivDeleteAll.setVisibility(View.GONE);
            emptyAdView.setVisibility(View.VISIBLE);

            // Empty with no query means there are no bookmarks at all, so the empty message and an
            // ad are shown. Empty with a query means nothing matched, so the not-found message is
            // shown and the ad is cleared.
            if (searchView.getQuery() == null || TextUtils.isEmpty(searchView.getQuery().toString())) {
                emptyAdView.setMessage(getString(R.string.msg_empty_data));
                emptyAdView.showAd();
            } else {
                emptyAdView.setMessage(getString(R.string.msg_no_data_found));
                emptyAdView.clearAd();
            }

            // With no bookmarks and no query there is nothing to search, so the box is collapsed
            // and hidden. It stays visible when a query found nothing, so the user can change it.
            if (searchView.getQuery().toString().isEmpty()) {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchView.setVisibility(View.GONE);
            }
        }

        if (!searchView.isIconified() && !bookmarks.isEmpty()) {
            // Searching when list bookmark not empty -> Hide delete-all button
            ivDeleteAll.setVisibility(View.GONE);
        }
    }

    //endregion
}
