package com.obralix.music.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

/**
 * Whether the app may read the music on the device.
 */
public class PermissionHelper {

    public static String[] getStoragePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            return new String[]{android.Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Reading is what counts; the write permission below Android 13 is not needed to list music.
     */
    public static boolean hasStoragePermission() {
        Context context = Utils.getApp();
        return ContextCompat.checkSelfPermission(context, getStoragePermissions()[0]) == PackageManager.PERMISSION_GRANTED;
    }
}
