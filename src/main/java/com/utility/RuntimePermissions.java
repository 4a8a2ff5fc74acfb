/*
 * Wraps the platform checks for storage, phone state and overlay permissions, and starts their
 * requests. A null context counts as not granted. Storage requests use RC_STORAGE_PERMISSION,
 * which the activity's result callback can match on.
 */
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests of the runtime permissions the player needs.
 */
public final class RuntimePermissions {

    public static final int RC_STORAGE_PERMISSION = 1001;

    private RuntimePermissions() {
    }

    private static boolean granted(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkAccessStoragePermission(Context context) {
        // Only read access is checked, though requestStoragePermission asks for read and write
        // together.
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkAccessPhoneStatePermission(Context context) {
        return granted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkOverlayPermission(Context context) {
        // Before Android 6.0 overlay access came from the manifest, so there is nothing to check
        // and it reads as granted.
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }

    /**
     * Asks for storage access; only an Activity can show the system prompt.
     */
    public static void requestStoragePermission(Context context) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_STORAGE_PERMISSION);
        }
    }

    /**
     * Opens the system screen where the user allows drawing over other apps.
     */
    public static void requestOverlayPermission(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a context that is not an Activity needs a new task, or the
        // platform throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A device without the overlay settings screen throws here; the error is only logged,
            // and only while DebugLog.DEBUG is set.
            DebugLog.loge(e);
        }
    }
}
