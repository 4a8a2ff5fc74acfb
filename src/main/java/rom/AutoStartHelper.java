package rom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.utility.DebugLog;

/**
 * MIUI keeps an app from starting in the background until auto-start is allowed for it, which
 * playback controls and the lock screen player need. Elsewhere nothing has to be asked.
 */
public final class AutoStartHelper {
    // AppOpsManager op of MIUI's auto-start switch
    private static final int OP_AUTO_START = 10008;

    private AutoStartHelper() {
    }

    public static boolean isRequired() {
        return RomUtils.INSTANCE.isMiuiRom();
    }

    public static boolean isEnabled(Context context) {
        return RomUtils.INSTANCE.isOpAllowed(context, OP_AUTO_START);
    }

    /**
     * Explains why and opens the ROM's auto-start settings, or the app's details when those are
     * missing.
     */
    public static void showDialog(Activity activity, String from) {
        DebugLog.logd("auto-start dialog from " + from);
        new MaterialDialog.Builder(activity)
                .title(R.string.str_auto_start_title)
                .content(R.string.str_auto_start_content)
                .positiveText(R.string.str_auto_start_open)
                .negativeText(R.string.str_auto_start_later)
                .onPositive((dialog, which) -> openSettings(activity))
                .show();
    }

    private static void openSettings(Activity activity) {
        Intent intent = new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
