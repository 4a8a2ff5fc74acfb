/*
 * Gives bottom sheet dialogs a fixed, fully expanded shape and guarded show and dismiss calls.
 * onCreate applies the style, onCreateDialog configures the sheet's behavior, and onCreateView
 * inflates the subclass layout, binds it, then calls setupData before setupViews. show adds the
 * fragment only when its tag is free, and onDestroyView drops the dialog reference and returns a
 * BaseActivity host to fullscreen.
 */
package app.ui.sheet;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {
  /**
   * Set only when the dialog is a BottomSheetDialog, and cleared in onDestroyView.
   */
  protected BottomSheetDialog bottomSheetDialog = null;

  protected abstract int getLayoutResId();

  protected abstract void setupViews(View view);

  protected abstract void setupData(Bundle savedInstanceState);

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    if (dialog instanceof BottomSheetDialog) {
      bottomSheetDialog = (BottomSheetDialog) dialog;
      BottomSheetBehavior<FrameLayout> bottomSheetBehavior = bottomSheetDialog.getBehavior();
      // Not hideable and not draggable, so swipes cannot collapse or hide the expanded sheet.
      bottomSheetBehavior.setHideable(false);
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      bottomSheetBehavior.setDraggable(false);
      int peekHeight = getPeekHeight();
      // The default of -1 is not 0, so setPeekHeight still runs with -1; only a subclass returning
      // 0 skips it.
      if (peekHeight != 0) {
        bottomSheetBehavior.setPeekHeight(peekHeight, true);
      }
    }
    return dialog;
  }

  @Override
  public void show(FragmentManager parentFragmentManager, String tag) {
    try {
      // When a fragment already sits under the tag, nothing is added, so repeated calls do not
      // stack sheets.
      if (parentFragmentManager.findFragmentByTag(tag) != null) {
        Log.i("BaseBottomSheetFragment", "Fragment $tag is added !");
      } else {
        parentFragmentManager
            .beginTransaction()
            .add(this, tag)
            .commitAllowingStateLoss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void dismiss() {
    try {
      super.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected int getPeekHeight() {
    return -1;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.BaseBottomDialogStyle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutResId(), container);
    // Views are bound before setupData and setupViews so that both can use the bound fields.
    ButterKnife.bind(this, view);
    setupData(savedInstanceState);
    setupViews(view);

    Dialog dialog = requireDialog();
    if (dialog != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    bottomSheetDialog = null;

    FragmentActivity activity = getActivity();
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).fullscreenActivity();
    }
  }
}
