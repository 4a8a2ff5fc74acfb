/*
 * Base for dialog fragments whose content is a layout that is inflated, bound with ButterKnife and
 * then wrapped in a themed MaterialDialog. onCreateDialog inflates the subclass layout, binds it,
 * and calls initArguments before setupViews, so subclasses can read their arguments before they
 * fill the views. The binding lasts until onDestroy, and each dismissal posts DIALOG_DISMISS on
 * the default EventBus.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import com.obralix.music.evenbus.Event;
import org.greenrobot.eventbus.EventBus;
import butterknife.Unbinder;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onAttach, so it holds the host context that subclasses use.
     */
    protected Context context;

    private Unbinder unbinder;

    protected abstract void setupViews(View rootView);

    protected abstract void initArguments(Bundle savedInstanceState);

    protected abstract int getLayoutResId();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the dialog supplies its own container.
        View dialogView = LayoutInflater.from(getContext()).inflate(getLayoutResId(), null);
        unbinder = ButterKnife.bind(this, dialogView);

        // Arguments are read before setupViews, so the views can be filled from them.
        initArguments(savedInstanceState);
        setupViews(dialogView);

        // Passing false for customView means the content is not wrapped in a scroll view.
        return DialogUtils.createDialogBuilder(getActivity()).customView(dialogView, false).build();
    }

    /**
     * DialogFragment sets itself as the dialog's dismiss listener, replacing the builder's, so the
     * dismissal is posted here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getDefault().post(Event.DIALOG_DISMISS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unbinding when binding never ran or ButterKnife returned its empty binder.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
        }
        unbinder = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = requireDialog();
        if (dialog != null) {
            // Resize mode lets the dialog shrink when the soft keyboard opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
