/*
 * Static helpers that put up with null input: a null context or view makes the toast and keyboard
 * calls do nothing, and the network and URL checks answer false. showOrHideKeyboard picks the
 * focused view or the window's decor view and passes it to showKeyboard or hideKeyboard. The other
 * methods format dates, convert dp, check the network and running services, and build the device
 * report and the test-device id.
 */
package com.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * General helpers of the utility library: lists, toasts, keyboard, dates, units, network and
 * device info.
 */
public final class UtilsLib {

    private UtilsLib() {
    }

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        // A null context or message shows nothing.
        if (context == null || message == null) return;
        Toast.makeText(context, message, duration).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context == null) return;
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * Drops diacritics, e.g. "Đà Nẵng" gives "Da Nang"; null gives "".
     */
    public static String removeAccents(String text) {
        if (text == null) return "";
        // NFD splits "é" into "e" plus a combining accent, and the regex removes every run of such
        // marks, which leaves "e".
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        // Đ and đ are letters in their own right, not accented d, so NFD leaves them whole and
        // they are swapped by hand.
        return normalized.replace('đ', 'd').replace('Đ', 'D');
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        // The view takes focus first, since the input method opens only for a focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showOrHideKeyboard(Activity activity, boolean show) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still carries the window token that
        // hideSoftInputFromWindow needs.
        if (view == null) view = activity.getWindow().getDecorView();
        if (show) showKeyboard(activity, view);
        else hideKeyboard(activity, view);
    }

    public static String getDateTime(long timeMillis, String pattern) {
        // A new formatter on each call, since a SimpleDateFormat must not be shared across
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static int convertDPtoPixel(Context context, int dp) {
        // The cast truncates: 10 dp at a density of 2.75 gives 27.5, which returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnect(Context context) {
        if (context == null) return false;
        try {
            // Any failure, such as a missing network-state permission, reads as offline.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // getActiveNetworkInfo is null when there is no default network.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static void showErrorNullOrEmpty(TextView view, String message) {
        if (view != null) view.setError(message);
    }

    public static boolean isUrlFormat(String url) {
        // The whole string must match WEB_URL, so text that only contains a URL gives false.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        // Since Android 8.0 this list holds only the caller's own services, which is enough to
        // check the app's own service.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    /**
     * Device and app details appended to feedback mails.
     */
    public static String getInfoDevices(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            // The version line is left out if the package lookup fails; the device, Android and
            // language lines are always written.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("App version: ").append(pi.versionName).append('\n');
        } catch (Exception ignored) {
        }
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("Language: ").append(Locale.getDefault().toString()).append('\n');
        return sb.toString();
    }

    /**
     * Upper-case MD5 of ANDROID_ID: the id the ad SDK expects for a test device.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is hashed as empty text.
        if (androidId == null) androidId = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            // Each of the 16 digest bytes becomes two upper-case hex digits, 32 characters in all.
            for (byte b : md.digest(androidId.getBytes())) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            // Without MD5 support the raw id is returned in upper case.
            return androidId.toUpperCase(Locale.US);
        }
    }
}
