/*
 * Covers the whole screen with a non-cancelable dialog in a colour taken from the theme. show adds
 * it through a transaction that may run after state is saved, and dismissDialog takes it away only
 * while it is still added.
 */
package com.obralix.music.ui.main;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.toh.mp3.music.player.R;

/**
 * Full-screen cover in the app's background colour, put over the screen while the app-open ad
 * loads, so the screen behind does not flash before the ad.
 */
public class SplashDialogFragment extends DialogFragment {

    /**
     * Being non-cancelable, back presses and outside taps never close it, so only dismissDialog
     * removes it.
     */
    public static SplashDialogFragment show(FragmentActivity activity) {
        SplashDialogFragment fragment = new SplashDialogFragment();
        fragment.setCancelable(false);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "SplashDialogFragment").commitAllowingStateLoss();
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int color = backgroundColor();
        FrameLayout cover = new FrameLayout(requireContext());
        cover.setBackgroundColor(color);
        dialog.setContentView(cover);
        Window window = dialog.getWindow();
        if (window != null) {
            // Painting the window the same colour and stretching it to match parent keeps the
            // default dialog frame from showing around the cover.
            window.setBackgroundDrawable(new ColorDrawable(color));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    private int backgroundColor() {
        android.util.TypedValue value = new android.util.TypedValue();
        requireContext().getTheme().resolveAttribute(R.attr.home_bottom_player_bg_color, value, true);
        // A colour resource reference gives a non-zero resourceId and is loaded. An inline colour
        // leaves it 0, with the ARGB value in data.
        return value.resourceId != 0 ? androidx.core.content.ContextCompat.getColor(requireContext(), value.resourceId) : value.data;
    }

    public void dismissDialog() {
        // A fragment that was never attached or is already removed is skipped.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
