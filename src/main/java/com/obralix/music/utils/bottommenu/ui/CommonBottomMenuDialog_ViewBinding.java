/*
 * Copies views from an inflated bottom menu dialog layout into the dialog's fields, looking each
 * one up by resource id, and clears them again on unbind. The constructor must run with the root
 * view before any field is used. Unbind may run only once, because the held target is what marks
 * the binding as live or cleared.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.toh.mp3.music.player.R;

public class CommonBottomMenuDialog_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null so a second call can be detected.
     */
    private CommonBottomMenuDialog target;

    public CommonBottomMenuDialog_ViewBinding(CommonBottomMenuDialog target, View source) {
        this.target = target;

        // Throws IllegalStateException naming the field when source has no view with this id or
        // the view is not the given type, so the layout must hold every id below.
        target.llTitle = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llTitle'", ViewGroup.class);
        target.tvBtdTitle = Utils.findRequiredViewAsType(source, R.id.tv_btd_title, "field 'tvBtdTitle'", TextView.class);
        target.btBtdNegative = Utils.findRequiredViewAsType(source, R.id.bt_btd_negative, "field 'btBtdNegative'", TextView.class);
        target.btBtdPositive = Utils.findRequiredViewAsType(source, R.id.bt_btd_positive, "field 'btBtdPositive'", TextView.class);
        target.layoutButtons = Utils.findRequiredViewAsType(source, R.id.layout_buttons, "field 'layoutButtons'", ViewGroup.class);
        // Bound as a plain View, so any view type is accepted for this id.
        target.viewButtonSpacing = Utils.findRequiredView(source, R.id.view_button_spacing, "field 'viewButtonSpacing'");
        target.btBtdShare = Utils.findRequiredViewAsType(source, R.id.bt_btd_share, "field 'btBtdShare'", AppCompatImageView.class);
        target.btBtdInfo = Utils.findRequiredViewAsType(source, R.id.bt_btd_info, "field 'btBtdInfo'", AppCompatImageView.class);
        target.rvBtdItems = Utils.findRequiredViewAsType(source, R.id.rv_btd_items, "field 'rvBtdItems'", RecyclerView.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.ctl_content_view, "field 'contentView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        CommonBottomMenuDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the old views be collected while the dialog object lives on; any
        // code reading them afterwards gets null.
        target.llTitle = null;
        target.tvBtdTitle = null;
        target.btBtdNegative = null;
        target.btBtdPositive = null;
        target.layoutButtons = null;
        target.viewButtonSpacing = null;
        target.btBtdShare = null;
        target.btBtdInfo = null;
        target.rvBtdItems = null;
        target.contentView = null;
    }
}
