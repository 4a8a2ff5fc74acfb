/*
 * Reacts to screen-on and user-present broadcasts by starting the lock screen player service. It
 * first checks, in order, that the music service is alive, the lock screen preference is on and
 * overlay permission is granted, and stops the service when a check fails. When phone state
 * permission is granted, it reads the call state and stops the service during a ringing or active
 * call. On a screen event it sets lockScreenRequested, starts the service if needed, and 200 ms
 * later clears that flag again if the service is still not running.
 */
package com.obralix.music.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

public class ScreenStateReceiver extends BroadcastReceiver {
	/**
	 * Static so that a later broadcast, even to another receiver instance, can cancel the previous
	 * pending flag reset.
	 */
	public static Runnable pendingTask;

	/**
	 * These flags are per instance and keep their last values between broadcasts. Without phone
	 * state permission they are never updated and stay false.
	 */
	public volatile boolean ringing = false;
	public volatile boolean callActive = false;

	/**
	 * Clears the request flag only when the service is not running, so a service that did start
	 * keeps it set.
	 */
	private static void clearServiceRunningFlag(Context context) {
		if (!UtilsLib.isServiceRunning(context.getApplicationContext(), LockScreenPlayerService.class)) {
			LockScreenPlayerService.lockScreenRequested = false;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// With no live music service there is nothing to show, so the lock screen service is
		// stopped.
		MusicService service = MusicPlayer.service;
		if (service == null || service.isDestroyed()) {
			LockScreenController.stopLockScreenService(context);
			return;
		}
		if (!PreferenceHelper.isLockScreenEnabled(context)) {
			LockScreenController.stopLockScreenService(context);
			return;
		}
		if (!RuntimePermissions.checkOverlayPermission(context)) {
			LockScreenController.stopLockScreenService(context);
			return;
		}
		if (RuntimePermissions.checkAccessPhoneStatePermission(context)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Ringing sets only ringing, idle clears both flags, and off-hook marks the call
			// active and clears ringing.
			switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					DebugLog.loge("CALL_STATE_RINGING");
					ringing = true;
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					DebugLog.loge("CALL_STATE_IDLE");
					ringing = false;
					callActive = false;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					DebugLog.loge("CALL_STATE_OFFHOOK");
					callActive = true;
					ringing = false;
					break;
			}
		}
		if (callActive || ringing) {

			LockScreenController.stopLockScreenService(context);
			return;
		}
		if (!PreferenceHelper.isLockScreenEnabled(context)) {
			return;
		}

		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)
				|| intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			// The flag is set before starting so the service sees the request when it comes up.
			LockScreenPlayerService.lockScreenRequested = true;

			if (!UtilsLib.isServiceRunning(context, LockScreenPlayerService.class)) {
				LockScreenController.startLockScreenService(context);
			}

			// If the service is still not running 200 ms after this, for example because the start
			// failed, the flag is reset. Any earlier pending check is removed first, so only the
			// latest one runs.
			if (BaseApplication.getInstance() != null) {
				Handler handler = BaseApplication.getInstance().mainHandler();
				if (pendingTask != null) {
					handler.removeCallbacks(pendingTask);
				}
				// Reset the flag shortly after if the service did not start
				pendingTask = () -> clearServiceRunningFlag(context);
				handler.postDelayed(pendingTask, 200);
			}
		}
	}
}
