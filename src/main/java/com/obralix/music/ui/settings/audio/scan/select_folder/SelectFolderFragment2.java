/*
 * Reuses DirectoryFragment for browsing folders during scan setup, passing a start path and
 * turning off its mini player and top ad hooks.
 */
package com.obralix.music.ui.settings.audio.scan.select_folder;

import android.os.Bundle;

import com.obralix.music.ui.folder.tree.DirectoryFragment;

public class SelectFolderFragment2 extends DirectoryFragment {

    public static SelectFolderFragment2 newInstance(String path) {
        Bundle bundle = new Bundle();
        SelectFolderFragment2 fragment = new SelectFolderFragment2();
        // The path is stored in the arguments under the key FOLDER_PATH_SCAN.
        bundle.putString("FOLDER_PATH_SCAN", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTrackingName() {
        return "browse_folder";
    }

    @Override
    protected void initMiniPlayer() {
    }

    @Override
    protected void attachMiniPlayer() {
    }

    @Override
    protected void showTopAd() {
    }
}
