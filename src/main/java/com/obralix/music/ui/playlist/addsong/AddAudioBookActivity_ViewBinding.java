/*
 * Binds twenty-one fields of AddAudioBookActivity after the base binding. Five of them (type row,
 * check-all row, sort, save and clear) also get click listeners, and each listener calls the
 * single onClickedView with the clicked view, so the activity tells them apart by the view itself.
 * unbind nulls every field, removes those five listeners and then releases the base bindings.
 */
package com.obralix.music.ui.playlist.addsong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.obralix.music.ui.custom.EmptyAdView;

public class AddAudioBookActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Null after unbind; a second unbind call throws.
     */
    private AddAudioBookActivity target;

    /**
     * The five ...ViewRef fields keep the clickable views so unbind can remove their listeners
     * after the activity's own fields have been nulled.
     */
    private View anchorViewRef;
    private View llCheckAllViewRef;
    private View ivSortViewRef;
    private View ivSaveViewRef;
    private View ivClearViewRef;

    /**
     * Each lookup is required: a missing id or a view of the wrong class throws here, naming the
     * field or method in the message.
     */
    public AddAudioBookActivity_ViewBinding(final AddAudioBookActivity target, View source) {
        super(target, source);
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // Some ids here are taken from other modules' R classes (ucrop, utility, paperdb); they
        // are looked up in the same source view like the rest.
        target.llBannerBottom = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.ll_banner_bottom, "field 'llBannerBottom'", ViewGroup.class);
        target.frAdTopContainer = Utils.findRequiredViewAsType(source, R.id.fr_ad_top_container, "field 'frAdTopContainer'", ViewGroup.class);
        target.container = Utils.findRequiredView(source, com.utility.R.id.container, "field 'container'");
        View view;
        // The type row is stored as a plain View, so findRequiredView is enough. Views bound to a
        // narrower type below go through castView, which throws if the found view is not of that
        // class.
        view = Utils.findRequiredView(source, R.id.ll_type, "field 'anchorView' and method 'onClickedView'");
        target.anchorView = view;
        anchorViewRef = view;
        // The debouncing listener ignores further clicks until it is re-enabled from the main
        // thread, so rapid taps reach onClickedView once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickedView(clicked);
            }
        });
        target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
        target.rvAddAudio = Utils.findRequiredViewAsType(source, R.id.rv_add_audio, "field 'rvAddAudio'", RecyclerView.class);
        target.checkAll = Utils.findRequiredViewAsType(source, io.paperdb.R.id.checkbox, "field 'checkAll'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.ll_check_all, "field 'llCheckAll' and method 'onClickedView'");
        // The same view feeds both the typed field and the listener reference.
        target.llCheckAll = Utils.castView(view, R.id.ll_check_all, "field 'llCheckAll'", ViewGroup.class);
        llCheckAllViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickedView(clicked);
            }
        });
        target.emptyAdView = Utils.findRequiredViewAsType(source, R.id.empty_ad_view, "field 'emptyAdView'", EmptyAdView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_sort, "field 'ivSort' and method 'onClickedView'");
        target.ivSort = Utils.castView(view, R.id.iv_sort, "field 'ivSort'", ImageView.class);
        ivSortViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickedView(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_save, "field 'ivSave' and method 'onClickedView'");
        target.ivSave = Utils.castView(view, R.id.iv_save, "field 'ivSave'", ImageView.class);
        ivSaveViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickedView(clicked);
            }
        });
        target.edtSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'edtSearch'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnClear, "field 'ivClear' and method 'onClickedView'");
        target.ivClear = Utils.castView(view, R.id.btnClear, "field 'ivClear'", ImageView.class);
        ivClearViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickedView(clicked);
            }
        });
        target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layoutSearch, "field 'layoutSearch'", ViewGroup.class);
        target.containerAction = Utils.findRequiredViewAsType(source, R.id.rl_actions, "field 'containerAction'", ViewGroup.class);
        target.llInfo = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'llInfo'", ViewGroup.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvName'", TextView.class);
        target.tvPath = Utils.findRequiredViewAsType(source, R.id.tv_group_path, "field 'tvPath'", TextView.class);
    }

    /**
     * Detaches the target first so a repeated call fails at once, then nulls all fields and
     * listeners before the base class releases its own bindings.
     */
    @Override
    public void unbind() {
        AddAudioBookActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tvTitle = null;
        target.llBannerBottom = null;
        target.frAdTopContainer = null;
        target.container = null;
        target.anchorView = null;
        target.tvType = null;
        target.rvAddAudio = null;
        target.checkAll = null;
        target.llCheckAll = null;
        target.emptyAdView = null;
        target.swipeRefreshLayout = null;
        target.ivSort = null;
        target.ivSave = null;
        target.edtSearch = null;
        target.ivClear = null;
        target.layoutSearch = null;
        target.containerAction = null;
        target.llInfo = null;
        target.tvName = null;
        target.tvPath = null;

        // Removing the listeners drops their hold on the activity via target.
        anchorViewRef.setOnClickListener(null);
        anchorViewRef = null;
        llCheckAllViewRef.setOnClickListener(null);
        llCheckAllViewRef = null;
        ivSortViewRef.setOnClickListener(null);
        ivSortViewRef = null;
        ivSaveViewRef.setOnClickListener(null);
        ivSaveViewRef = null;
        ivClearViewRef.setOnClickListener(null);
        ivClearViewRef = null;

        super.unbind();
    }
}
