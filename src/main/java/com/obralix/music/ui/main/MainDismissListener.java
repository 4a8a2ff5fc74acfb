/*
 * When a dialog is dismissed, returns the activity to fullscreen, runs its pending ad checks, then
 * requests feature permissions unless the consent status is SHOWING.
 */
package com.obralix.music.ui.main;

import android.content.DialogInterface;

import com.obralix.ads.ConsentStatus;

class MainDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Every step in onDismiss acts on this activity, directly or through static helpers.
     */
    final AbsMainActivity activity;

    MainDismissListener(AbsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.fullscreenActivity();
        AbsMainActivity.runPendingAdChecks(activity);
        if (AbsMainActivity.getConsentStatus(activity) != ConsentStatus.SHOWING) {
            activity.requestFeaturePermissions();
        }
    }
}
