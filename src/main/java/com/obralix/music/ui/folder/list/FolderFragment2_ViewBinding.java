/*
 * Binds FolderFragment2's view fields and click handlers to a layout. The constructor looks up
 * five required views by id and wires the search, sort and more icons to onClickView through
 * debouncing listeners, keeping each icon so unbind can detach it later. unbind clears the fields
 * and listeners and then lets the base binding unbind.
 */
package com.obralix.music.ui.folder.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;

public class FolderFragment2_ViewBinding extends BaseFragment_ViewBinding {
    private FolderFragment2 target;

    private View ivSearchView;
    private View ivSortView;
    private View ivMoreView;

    public FolderFragment2_ViewBinding(final FolderFragment2 target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType fails if the view is missing or of the wrong type, and the quoted
        // string names the field in that error.
        target.rvFolders = Utils.findRequiredViewAsType(source, R.id.rv_folders, "field 'rvFolders'", IndexFastScrollRecyclerView.class);
        target.tvPinFolderCount = Utils.findRequiredViewAsType(source, R.id.tv_pin_folder, "field 'tvPinFolderCount'", TextView.class);
        target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_search, "method 'onClickView'");
        ivSearchView = view;
        // ButterKnife's DebouncingOnClickListener ignores rapid repeat taps, so a double tap runs
        // onClickView only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickView(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_sort, "method 'onClickView'");
        ivSortView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickView(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_more, "method 'onClickView'");
        ivMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickView(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        FolderFragment2 target = this.target;
        // A second call throws, because target is cleared on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rvFolders = null;
        target.tvPinFolderCount = null;
        target.swipeRefreshFolders = null;
        target.emptyAdView = null;
        target.frAdTopContainer = null;

        // Removing the listeners stops the icons from keeping a reference to the fragment after
        // unbinding.
        ivSearchView.setOnClickListener(null);
        ivSearchView = null;
        ivSortView.setOnClickListener(null);
        ivSortView = null;
        ivMoreView.setOnClickListener(null);
        ivMoreView = null;

        // The base binding is unbound last, after this class's own fields.
        super.unbind();
    }
}
