package overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The "display over other apps" permission that the floating players need.
 */
public class OverlayPermissionHelper {
    private static OverlayPermissionHelper instance;

    public static synchronized OverlayPermissionHelper getInstance() {
        if (instance == null) {
            instance = new OverlayPermissionHelper();
        }
        return instance;
    }

    public boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * False where the system offers no settings screen to grant the permission.
     */
    public boolean isOverlaySupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !isLowRamDevice();
    }

    private boolean isLowRamDevice() {
        try {
            android.app.ActivityManager am = (android.app.ActivityManager) com.blankj.utilcode.util.Utils.getApp()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            return am != null && am.isLowRamDevice();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the system screen where the user grants the permission to this app; an activity gets its
     * result back with request code 1412.
     */
    public void requestPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        try {
            if (context instanceof Activity) ((Activity) context).startActivityForResult(intent, 1412);
            else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
