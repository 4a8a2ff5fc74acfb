/*
 * Shows a reusable dialog whose title, numbered action buttons, optional top-right icon button and
 * optional custom content view all come from a CommonDialogOptions. The options do not travel in
 * the arguments bundle: show stores them in the shared DialogOptionsHolder, initArguments reads
 * them back, and onDestroy releases the holder. setupViews then fills the bound views. Every
 * button click passes the clicked view and the dialog to that option's callback, and nothing here
 * dismisses the dialog on click.
 */
package com.obralix.music.utils.dialogutils;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.toh.mp3.music.player.R;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.BaseDialogFragment;
import app.dialog.DialogDismissListener;
import app.dialog.DialogOptionsHolder;
import app.dialog.DialogViewCallback;

public class CommonDialogFragment extends BaseDialogFragment {
    @BindView(R.id.tv_dialog_title)
    TextView tvDialogTitle;
    @BindView(com.utility.R.id.container)
    ViewGroup container;
    @BindView(R.id.bt_action_top_right)
    ImageView btActionTopRight;

    /**
     * Read from the shared holder, not from the bundle; stays null if initArguments returned
     * early.
     */
    private CommonDialogOptions options;
    /**
     * Kept so onDestroy can remove every click listener set in addActionButton.
     */
    private List<View> actionButtons;
    private DialogDismissListener dismissListener;

    private void addActionButton(View view, CommonDialogActionButtonOption[] actionButtonOptions, Resources resources, int idx) {
        final CommonDialogActionButtonOption actionButtonOption = actionButtonOptions[idx];
        // Action buttons are looked up by id name: bt_action_1, bt_action_2, ...
        int actionButtonId = resources.getIdentifier("bt_action_" + (idx + 1), "id", context.getPackageName());
        // getIdentifier returns 0 for an id name the layout lacks, so the options array must not
        // be longer than the set of bt_action_N views.
        TextView actionButton = view.findViewById(actionButtonId);

        // Treats the label as a string resource id, so options made by newImageButton, whose label
        // is -1, do not belong in this array.
        actionButton.setText(actionButtonOption.getLabel());
        actionButton.setTextColor(actionButtonOption.getColor());
        actionButton.setOnClickListener(v -> onActionButtonClick(actionButtonOption, v));
        actionButtons.add(actionButton);
    }

    private void addActionButtons(View view) {
        // Options built without setActionButtonOptions leave this null. Layout buttons past the
        // array's length are left untouched.
        CommonDialogActionButtonOption[] actionButtons = options.getDialogActionButtonOptions();
        Resources resources = context.getResources();
        this.actionButtons = new ArrayList<>();
        for (int i = 0; i < actionButtons.length; i++) {
            addActionButton(view, actionButtons, resources, i);
        }
    }

    private void setupTopRightButton() {
        final CommonDialogActionButtonOption buttonActionTopRightOption = options.getButtonActionTopRightOption();
        if (buttonActionTopRightOption == null) {
            return;
        }
        btActionTopRight.setVisibility(View.VISIBLE);
        btActionTopRight.setImageResource(buttonActionTopRightOption.getIcon());
        btActionTopRight.setOnClickListener(v -> onTopRightButtonClick(buttonActionTopRightOption, v));
    }

    private void setupCustomView() {
        View customView = options.getCustomView();
        if (customView != null) {
            // A view can have only one parent and addView throws if it already has one, so the
            // custom view is first removed from any earlier parent.
            if (customView.getParent() != null && customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            container.addView(customView);
        }
    }

    /**
     * A null callback makes the click do nothing; requireDialog throws if the fragment has no
     * dialog.
     */
    private void onActionButtonClick(CommonDialogActionButtonOption actionButtonOption, View v) {
        DialogViewCallback dialogViewCallback = actionButtonOption.getDialogActionCallback();
        if (dialogViewCallback != null) {
            dialogViewCallback.onDialogView(v, requireDialog());
        }
    }

    private void onTopRightButtonClick(CommonDialogActionButtonOption actionButtonOption, View v) {
        DialogViewCallback dialogViewCallback = actionButtonOption.getDialogActionCallback();
        if (dialogViewCallback != null) {
            dialogViewCallback.onDialogView(v, requireDialog());
        }
    }

    /**
     * Options must be in the holder before the fragment is created, because initArguments reads
     * them from there. Returns null when manager.isDestroyed() is true or showing throws, so callers must
     * handle null.
     */
    public static CommonDialogFragment show(AppCompatActivity activity, CommonDialogOptions options) {
        DialogOptionsHolder.getInstance().setOptions(options);
        CommonDialogFragment dialogFragment = new CommonDialogFragment();
        // An empty bundle, set only so that initArguments sees non-null arguments.
        dialogFragment.setArguments(new Bundle());
        FragmentManager manager = activity.getSupportFragmentManager();
        // A destroyed manager can no longer show fragments, so null is returned before trying.
        if (manager.isDestroyed()) {
            return null;
        }
        dialogFragment.setCancelable(options.isCancelable());
        try {
            // Any exception from show is swallowed and reported as a null result.
            dialogFragment.show(manager, "CommonDialogFragment");
        } catch (Exception ex) {
            return null;
        }
        return dialogFragment;
    }

    @Override
    protected void setupViews(View view) {
        if (options == null) {
            dismiss();
            return;
        }

        // Runs in the order title, action buttons, top-right button, custom view; a null title
        // shows as empty text.
        tvDialogTitle.setText(options.getTitle());
        addActionButtons(view);
        setupTopRightButton();
        setupCustomView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_common_fragment;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        if (getArguments() == null) {
            dismiss();
            return;
        }
        options = DialogOptionsHolder.getInstance().getOptions();
    }

    /**
     * Set this after show returns non-null; onDestroy clears it.
     */
    public void setDismissListener(DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDestroy() {
        DialogOptionsHolder.getInstance().release();
        if (actionButtons != null) {
            for (View v : actionButtons) {
                v.setOnClickListener(null);
            }
        }
        if (container != null) {
            // Removing the custom view from a container attached to a window fires the detach
            // listener in CommonDialogOptions, which drops that object's own reference to the
            // view.
            container.removeAllViews();
            container = null;
        }
        dismissListener = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DebugLog.loge("onDismiss");
        if (dismissListener != null) {
            dismissListener.onDialogDismissed(dialog);
        }
    }
}
