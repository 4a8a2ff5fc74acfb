/*
 * Binds SearchOnlineCoverFragment's toolbar, list, empty view, note, loading bar and two buttons
 * from the root view, and routes taps on both buttons to onButtonInternetResultsClicked. unbind
 * reverses this: it nulls the fields and detaches the listeners before delegating to the base
 * binding.
 */
package com.obralix.music.ui.tageditor.searchOnline;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class SearchOnlineCoverFragment_ViewBinding extends BaseFragment_ViewBinding {
    private SearchOnlineCoverFragment target;

    private View view34;
    private View view1;

    public SearchOnlineCoverFragment_ViewBinding(SearchOnlineCoverFragment target, View source) {
        // BaseFragment_ViewBinding runs first, before this class's own fields are bound.
        super(target, source);
        this.target = target;

        // Each lookup throws if the view is missing or has the wrong type; the quoted text names
        // the field in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvPhoto = Utils.findRequiredViewAsType(source, R.id.rvPhoto, "field 'rvPhoto'", RecyclerView.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
        target.tvNote = Utils.findRequiredViewAsType(source, R.id.tvNotes, "field 'tvNote'", AutoLinkTextView.class);
        target.loading = Utils.findRequiredView(source, R.id.loading_bar, "field 'loading'");
        View view = Utils.findRequiredView(source, R.id.bt_edit_search_phrase, "field 'btEditSearchPhrase' and method 'onButtonInternetResultsClicked'");
        target.btEditSearchPhrase = view;
        // The button is also kept in view34 so unbind can remove its listener after the fragment's
        // field is cleared.
        view34 = view;
        // Both buttons call the same method, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonInternetResultsClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_internet_results, "field 'btInternetResults' and method 'onButtonInternetResultsClicked'");
        target.btInternetResults = view;
        view1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonInternetResultsClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        SearchOnlineCoverFragment target = this.target;
        // A second unbind throws rather than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.rvPhoto = null;
        target.emptyAdView = null;
        target.tvNote = null;
        target.loading = null;
        target.btEditSearchPhrase = null;
        target.btInternetResults = null;

        // Removing the listeners stops the detached buttons from keeping a reference to the
        // fragment.
        view34.setOnClickListener(null);
        view34 = null;
        view1.setOnClickListener(null);
        view1 = null;

        // The base binding is released last, after this class's fields and listeners.
        super.unbind();
    }
}
