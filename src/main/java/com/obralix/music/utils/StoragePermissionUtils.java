/*
 * Picks the storage permissions needed on the running Android version and checks them through
 * PermissionUtils.
 */
package com.obralix.music.utils;

import android.Manifest;
import android.os.Build;

import com.blankj.utilcode.util.PermissionUtils;

public class StoragePermissionUtils {

    public static String[] getStoragePermissions() {
        String[] legacyStoragePermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        String[] tiramisuStoragePermissions = new String[]{
                Manifest.permission.READ_MEDIA_AUDIO
        };
        String[] currentStoragePermissions = legacyStoragePermissions;
        // From API 33 (Tiramisu) only audio media read access is requested; older releases use the
        // external storage read and write pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            currentStoragePermissions = tiramisuStoragePermissions;
        }
        return currentStoragePermissions;
    }

    public static boolean hasStoragePermission() {
       String[] permissions = getStoragePermissions();
        return PermissionUtils.isGranted(permissions);
    }
}
