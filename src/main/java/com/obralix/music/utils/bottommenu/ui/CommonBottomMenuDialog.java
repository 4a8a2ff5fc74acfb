/*
 * Shows a bottom sheet menu built from BottomMenuOptions: a header with a title and optional share
 * and info icons, a list of options drawn by CommonBottomMenuAdapter, and up to two text buttons.
 * show stores the options in the BottomMenuManager singleton, setupData reads them back, and
 * setupViews binds the header, the buttons and the list in that order. Text buttons hand the
 * adapter's current selection to their callback, while a click on an icon option goes to the
 * single-select callback. onDestroy releases the shared options.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import bottomsheet.BottomMenuManager;

import butterknife.BindView;

import callback.BottomMenuActionListener;

import com.toh.mp3.music.player.R;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.utility.DebugLog;

import app.dialog.DialogDismissListener;

import java.util.Collections;
import java.util.List;

import app.ui.sheet.BaseBottomSheetFragment;

public class CommonBottomMenuDialog extends BaseBottomSheetFragment {

    @BindView(R.id.ll_title)
    ViewGroup llTitle;
    @BindView(R.id.tv_btd_title)
    TextView tvBtdTitle;
    @BindView(R.id.bt_btd_share)
    AppCompatImageView btBtdShare;
    @BindView(R.id.bt_btd_info)
    AppCompatImageView btBtdInfo;

    @BindView(R.id.rv_btd_items)
    RecyclerView rvBtdItems;

    @BindView(R.id.layout_buttons)
    ViewGroup layoutButtons;
    @BindView(R.id.view_button_spacing)
    View viewButtonSpacing;
    @BindView(R.id.bt_btd_positive)
    TextView btBtdPositive;
    @BindView(R.id.bt_btd_negative)
    TextView btBtdNegative;

    @BindView(R.id.ctl_content_view)
    ViewGroup contentView;

    /**
     * Stays null when the options carry no item list; dispatchTextButtonClick then passes empty
     * lists.
     */
    private CommonBottomMenuAdapter adapter;
    private DialogDismissListener dismissListener;
    /**
     * Overrides the bottom padding of contentView when zero or more; -1 keeps the layout's
     * padding. It is reset to -1 on every dismiss.
     */
    private int bottomPaddingOverride = -1;

    private BottomMenuOptions options;

    public static CommonBottomMenuDialog show(AppCompatActivity appCompatActivity, BottomMenuOptions options) {
        // The tag lookup keeps a second copy from opening while one is showing. A null activity or
        // an existing dialog returns null and leaves the manager untouched.
        if (appCompatActivity != null && appCompatActivity.getSupportFragmentManager().findFragmentByTag("CommonBottomMenuDialog") == null) {
            // Options travel through the singleton rather than the arguments; the empty Bundle
            // only satisfies the arguments check in setupData.
            BottomMenuManager.getInstance().setOptions(options);
            CommonBottomMenuDialog dialog = new CommonBottomMenuDialog();
            dialog.setCancelable(options.isCancelable());
            dialog.setArguments(new Bundle());
            dialog.show(appCompatActivity.getSupportFragmentManager(), "CommonBottomMenuDialog");
            return dialog;
        }
        return null;
    }

    public static CommonBottomMenuDialog show(FragmentManager fragmentManager, BottomMenuOptions options) {
        // Same flow as the activity variant, without a null check on the caller.
        if (fragmentManager.findFragmentByTag("CommonBottomMenuDialog") != null) {
            return null;
        }
        BottomMenuManager.getInstance().setOptions(options);
        CommonBottomMenuDialog dialog = new CommonBottomMenuDialog();
        dialog.setCancelable(options.isCancelable());
        dialog.setArguments(new Bundle());
        dialog.show(fragmentManager, "CommonBottomMenuDialog");
        return dialog;
    }

    @Override
    protected void setupViews(View rootView) {
        // options is filled by setupData; without them the sheet closes instead of binding.
        if (options == null) {
            DebugLog.loge("Options is null");
            dismiss();
            return;
        }

        if (contentView != null) {
            // The order is left, top, right, bottom, so index 3 is the bottom padding.
            int[] padding = new int[]{
                    contentView.getPaddingLeft(),
                    contentView.getPaddingTop(),
                    contentView.getPaddingRight(),
                    contentView.getPaddingBottom()
            };

            if (bottomPaddingOverride >= 0) {
                padding[3] = bottomPaddingOverride;
            }

            // Zeroes the left, top and right padding but keeps the bottom, and removes the list's
            // top margin so items reach the container edges.
            if (options.isIgnoreContainerPadding()) {
                padding[0] = padding[1] = padding[2] = 0;
                ConstraintLayout.LayoutParams rvBtdItemsLayoutParams = (ConstraintLayout.LayoutParams) rvBtdItems.getLayoutParams();
                rvBtdItemsLayoutParams.topMargin = 0;
                rvBtdItems.setLayoutParams(rvBtdItemsLayoutParams);
            }

            contentView.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }

        bindHeader();
        bindButtons();
        setupItemList();
    }

    private void bindButtons() {
        bindTextButton(options.getNegativeButton(), btBtdNegative);
        bindTextButton(options.getPositiveButton(), btBtdPositive);
        setPositiveButtonEnabled(options.isEnablePositiveButton());

        // bindTextButton leaves a button's visibility untouched when its config is null, so the
        // spacer is hidden whenever only one button or neither was configured.
        if (btBtdNegative.getVisibility() == View.GONE || btBtdPositive.getVisibility() == View.GONE) { // Hide spacing between buttons
            viewButtonSpacing.setVisibility(View.GONE);
        }
    }

    private void bindHeader() {
        if (options.getTitle() != null) {
            tvBtdTitle.setText(options.getTitle());
        }
        bindIconButton(options.getActionShareButton(), btBtdShare);
        bindIconButton(options.getActionInfoButton(), btBtdInfo);

        if (options.isHideHeader()) {
            llTitle.setVisibility(View.GONE);
        }
    }

    private void setupItemList() {
        List<Object> listItems = options.getBottomMenuItems();
        // With no item list, no adapter is set and the list stays empty.
        if (listItems == null) return;
        adapter = new CommonBottomMenuAdapter(listItems);
        adapter.setCheckChangeListener(options.getCheckChangeListener());
        adapter.setItemClickListener(this::onItemSelected);

        rvBtdItems.setAdapter(adapter);
        rvBtdItems.setNestedScrollingEnabled(false);
    }

    private void bindIconButton(BottomMenuActionButtonOption config, ImageView btBtdShare) {
        if (config == null) return;
        btBtdShare.setVisibility(View.VISIBLE);
        // An icon of -1 keeps the image from the layout.
        if (config.getIcon() != -1) btBtdShare.setImageResource(config.getIcon());
        btBtdShare.setOnClickListener(v -> dispatchIconButtonClick(config, v));
    }

    private void onItemSelected(int id, BottomMenuItemOption item) {
        // The callback gets a null view and a one-element id list holding this item's id.
        BottomMenuActionListener<BottomMenuItemOption> singleItemSelectCb = options.getSingleSelectItemCallback();
        if (singleItemSelectCb != null) {
            singleItemSelectCb.onItemClicked(null, requireDialog(), item, Collections.singletonList(item.getId()));
        }
    }

    private void bindTextButton(BottomMenuActionButtonOption config, TextView btBtdCreate) {
        if (config == null) return;
        layoutButtons.setVisibility(View.VISIBLE);
        btBtdCreate.setVisibility(View.VISIBLE);
        btBtdCreate.setText(config.getLabel());
        // A tint of -1 keeps the button's background tint from the layout.
        if (config.getTintColor() != -1) {
            btBtdCreate.setBackgroundTintList(ColorStateList.valueOf(config.getTintColor()));
        }
        btBtdCreate.setOnClickListener(v -> dispatchTextButtonClick(config, v));
    }

    private void dispatchIconButtonClick(BottomMenuActionButtonOption config, View v) {
        // Icon buttons close the sheet after their callback and pass no selection. Text buttons
        // below leave closing to their callback, which receives the dialog.
        config.getBottomMenuActionCallback().onItemClicked(v, requireDialog(), null, null);
        dismiss();
    }

    private void dispatchTextButtonClick(BottomMenuActionButtonOption config, View v) {
        // Both lists come from the adapter in the same order: group picks by group id, then
        // ungrouped picks.
        List<Integer> selectedIds = adapter != null ? adapter.getSelectedIds() : Collections.emptyList();
        List<Object> selectedItems = adapter != null ? adapter.getSelectedOptions() : Collections.emptyList();
        config.getBottomMenuActionCallback().onItemClicked(v, requireDialog(), selectedItems, selectedIds);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_bottom_common;
    }

    @Override
    protected int getPeekHeight() {
        return 0;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        // Arguments are set by show; without them there are no options to read, so the sheet
        // closes.
        if (getArguments() == null) {
            dismiss();
            return;
        }
        options = BottomMenuManager.getInstance().getOptions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared options once this dialog is destroyed; show stores new ones for the
        // next dialog.
        BottomMenuManager.getInstance().release();
        dismissListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        bottomPaddingOverride = -1;
        if (dismissListener != null) {
            dismissListener.onDialogDismissed(dialog);
        }
    }

    public void setDismissListener(DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setPositiveButtonEnabled(boolean enabled) {
        if (btBtdPositive != null) {
            // A disabled button is drawn at half opacity. The null check lets this run before the
            // views are bound.
            btBtdPositive.setAlpha(enabled ? 1f : 0.5f);
            btBtdPositive.setEnabled(enabled);
        }
    }
}
