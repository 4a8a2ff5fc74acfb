/*
 * Collects static device queries: screen size from the default display, status bar height from the
 * system dimension resource, a localized time string, and whether particular wallpaper activities
 * are installed.
 */
package com.obralix.music.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.DateFormat;
import java.util.Date;

public class DeviceUtils {

    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics m = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(m);
        return m.widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics m = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(m);
        return m.heightPixels;
    }

    public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        // The lookup returns 0 when the resource does not exist, in which case the height stays 0.
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String formatTime(long timeInMilliseconds) {
        Date date = new Date(timeInMilliseconds);
        // Uses the default locale and time zone and formats only the time of day, not the date.
        return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * True where the stock gallery offers its own "set as wallpaper" screen.
     */
    public static boolean isGalleryWallpaperDevice() {
        return hasActivity("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper");
    }

    /**
     * True on MIUI, where the theme manager sets wallpapers.
     */
    public static boolean isMiuiWallpaperDevice() {
        return com.blankj.utilcode.util.RomUtils.isXiaomi()
                && hasActivity("com.android.thememanager", "com.android.thememanager.activity.WallpaperDetailActivity");
    }

    /**
     * Looks the component up through the application context; a missing activity makes
     * getActivityInfo throw, and any exception yields false.
     */
    private static boolean hasActivity(String packageName, String className) {
        try {
            com.blankj.utilcode.util.Utils.getApp().getPackageManager()
                    .getActivityInfo(new android.content.ComponentName(packageName, className), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
