package com.obralix.music.ui.photo;

import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obralix.music.BaseApplication;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.utils.PhotoUtils;

/**
 * Base of the Photo tab's pages (photos, albums): keeps the page's content view, checks the
 * storage permission, asks for it or shows the permission snackbar, and lets the page load its
 * data once it is granted.
 */
public abstract class BasePhotoFragment extends AsyncFragment implements PhotoPermissionManager.PermissionListener {

    private View rootView;
    private boolean requestingPermission = false;
    private boolean permissionGranted = false;

    /**
     * Registered while the fragment is constructed, before it is created.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult());

    @Nullable
    public View getRootView() {
        return rootView;
    }

    @Nullable
    protected abstract SwipeRefreshLayout getSwipeRefreshLayout();

    @Override
    protected void onContentCreated(View view, Bundle savedState) {
        rootView = view;
    }

    /**
     * With the permission the page loads (refreshParentPhotoFragment, then onScreenReady);
     * without it, the system dialog is asked for when requestPermission is true and no snackbar
     * is shown, else the permission snackbar is shown.
     */
    protected void checkAndLoadData(boolean requestPermission) {
        if (getContext() == null) return;
        if (PhotoUtils.INSTANCE.hasStoragePermission(getContext())) {
            PhotoPermissionManager.INSTANCE.dismissSnackbar();
            permissionGranted = true;
            refreshParentPhotoFragment();
            onScreenReady();
        } else {
            if (requestPermission && !PhotoPermissionManager.INSTANCE.isSnackbarShown()
                    && !PhotoUtils.INSTANCE.shouldShowStoragePermissionRationale(getContext())) {
                requestStoragePermission();
            } else {
                showPermissionPrompt();
            }
            if (getSwipeRefreshLayout() != null) getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    /**
     * Registers the Photo tab's media observer, so the photo database follows the media store.
     */
    protected void refreshParentPhotoFragment() {
        if (getParentFragment() instanceof PhotoFragment) {
            ((PhotoFragment) getParentFragment()).registerPhotoObserver();
        }
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().registerMediaObservers();
        }
    }

    /**
     * Pull to refresh: a hidden page only stops the spinner.
     */
    public void refreshPhotos() {
        if (userVisible) {
            checkAndLoadData(false);
        } else if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    private void showPermissionPrompt() {
        if (getActivity() instanceof AppCompatActivity) {
            PhotoPermissionManager.INSTANCE.showPermissionSnackbar((AppCompatActivity) getActivity());
            PhotoPermissionManager.INSTANCE.addListener(this);
        }
    }

    private void requestStoragePermission() {
        // One request at a time; the flag is cleared when the result arrives.
        if (requestingPermission) return;
        requestingPermission = true;
        permissionLauncher.launch(PhotoUtils.INSTANCE.getStoragePermissions());
    }

    private void onPermissionResult() {
        requestingPermission = false;
        if (rootView == null || getContext() == null) return;
        if (PhotoUtils.INSTANCE.hasStoragePermission(getContext())) {
            checkAndLoadData(false);
        } else {
            showPermissionPrompt();
        }
    }

    /**
     * The snackbar's grant button: a resumed page asks again and answers true.
     */
    @Override
    public boolean isActive() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return false;
        requestStoragePermission();
        return true;
    }

    @Override
    protected void flushPendingAttach(boolean isVisible) {
        super.flushPendingAttach(isVisible);
        // A page that becomes visible without the permission checks it again.
        if (isVisible && contentLoaded && !permissionGranted && getContext() != null
                && PhotoUtils.INSTANCE.hasStoragePermission(getContext())) {
            checkAndLoadData(false);
        }
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }
}
