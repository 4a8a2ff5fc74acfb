/*
 * Opens store, share and email screens through implicit intents. openMoreApps fetches the
 * developer's store path from the remote service and caches it in moreAppsPath. The success and
 * error callbacks both close the progress dialog and call openDeveloperStore, which uses a default
 * developer query when no path is cached. Store links try the market scheme first, then the web
 * store URL if no app handles it; a failure there too is ignored. Share and feedback go through
 * system choosers.
 */
package com.obralix.music.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.di.AppModule;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.MoreApps;
import com.obralix.music.ui.base.AbsBaseActivity;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AppLinks {
    public static String SUPPORT_EMAIL = "support@app.example";
    /**
     * Cached store path. It stays empty until a fetch succeeds; once it is non-empty, openMoreApps
     * skips the network.
     */
    private static String moreAppsPath = "";
    public static String APP_STORE_URL = "http://play.google.com/store/apps/details?id=com.example.musicplayer";

    private static void onMoreAppsLoaded(Context context, MoreApps moreApps) {
        MusicUtils.dismissProgressDialog();
        if (moreApps != null) {
            moreAppsPath = moreApps.moreApps;
        }
        openDeveloperStore(context);
    }

    private static void onMoreAppsError(Context context, Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        MusicUtils.dismissProgressDialog();
        openDeveloperStore(context);

    }

    private static void openDeveloperStore(Context context) {
        String devID = "developer?id=Example+Studio";
        if (!moreAppsPath.isEmpty()) {
            devID = moreAppsPath;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://" + devID));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/" + devID));
                context.startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    public static void openMoreApps(Context context, CompositeDisposable compositeDisposable) {
        // Fetches only when nothing is cached and both AppModule and its remote service exist.
        // Otherwise the store opens at once with the cached path or the default.
        if (TextUtils.isEmpty(moreAppsPath) && AppModule.getInstance() != null && AppModule.getInstance().getRemoteService() != null) {
            // The dialog opened here is closed in onMoreAppsLoaded or onMoreAppsError.
            MusicUtils.showProgressDialog(context, context.getString(R.string.msg_please_wait));
            // Adding the subscription to the caller's CompositeDisposable lets the caller cancel
            // the request by disposing it, in which case neither callback runs.
            compositeDisposable.add(
                    AppModule.getInstance().getRemoteService()
                            .fetchMoreApps()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(moreApps ->
                                            onMoreAppsLoaded(context, moreApps)
                                    , throwable -> {
                                        onMoreAppsError(context, throwable);
                                    })
            );
        } else {
            openDeveloperStore(context);
        }
    }

    public static void rateApp(Context context) {
        final String appPackageName = "com.example.musicplayer";
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof AbsBaseActivity) {
            AbsBaseActivity absBaseActivity = (AbsBaseActivity) context;
            // The overlay is marked dismissed before leaving for the store, and only when the
            // context is an AbsBaseActivity.
            absBaseActivity.setOverlayDismissed();
        }

        try {
            // Uses the same market-then-web fallback as openDeveloperStore, but for the fixed
            // package id.
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {

                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                context.startActivity(intent);

            } catch (Exception e2) {

            }
        }
    }

    public static void shareApp(final Context context) {
        // A null context returns quietly; a missing share target is only logged.
        if (context == null) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.str_app_name));
            intent.putExtra(Intent.EXTRA_TEXT, APP_STORE_URL);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.str_lbl_share_app)));
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e.getMessage());
        }
    }

    public static void sendFeedback(AppCompatActivity activity) {
        // Carries the support address, the feedback title as subject, and a body of device details
        // under a separator line.
        Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
        email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.str_feedback_title));
        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append("\n\n---- Device Info ----\n");
        deviceInfo.append(UtilsLib.getInfoDevices(activity));
        email.putExtra(Intent.EXTRA_TEXT, deviceInfo.toString());

        // The selector restricts resolution to apps that handle mailto, so the chooser lists email
        // clients.
        email.setSelector(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:")));

        // If no app can handle the intent, nothing happens.
        try {
            activity.startActivity(Intent.createChooser(email, activity.getString(R.string.str_feedback_title)));
        } catch (ActivityNotFoundException e) {
        }
    }
}
