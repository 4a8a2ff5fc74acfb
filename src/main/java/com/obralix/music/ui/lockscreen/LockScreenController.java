/*
 * Keeps one screen-state receiver in a static field and starts or stops the lock screen player
 * service. registerScreenReceiver unregisters the previous receiver before registering a new
 * ScreenStateReceiver for screen-on and user-present broadcasts. startLockScreenService likewise
 * stops a running service before starting a fresh foreground one. Each method catches its own
 * exceptions, so callers never see a failure.
 */
package com.obralix.music.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Registers the screen state receiver and starts / stops {@link LockScreenPlayerService}
 * with the given Context.
 */
public class LockScreenController {
	/**
	 * Holds the receiver registered last, or null when none is registered or registration failed;
	 * it is shared across all callers because it is static.
	 */
	private static BroadcastReceiver screenReceiver;

	public static void unregisterScreenReceiver(Context context) {
		try {
			if (screenReceiver != null) {
				// The field is cleared before unregisterReceiver is called, so a throw, for
				// example from a context that never registered it, still drops the stale
				// reference.
				BroadcastReceiver receiver = screenReceiver;
				screenReceiver = null;
				context.unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The receiver is registered on the given context, so unregisterScreenReceiver must later be
	 * called with a context that can unregister it.
	 */
	public static void registerScreenReceiver(Context context) {
		/*
		Unregister old receiver
		 */
		unregisterScreenReceiver(context);

		try {
			BroadcastReceiver receiver = new ScreenStateReceiver();
			IntentFilter screenStateFilter = new IntentFilter();
			screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
			screenStateFilter.setPriority(989);
			context.registerReceiver(receiver, screenStateFilter);
			// Assigned only after registerReceiver returns, so a failed registration leaves the
			// field null and the next unregister does nothing.
			screenReceiver = receiver;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stopping first means each call ends with a newly started service instance rather than
	 * reusing a running one.
	 */
	public static void startLockScreenService(Context context) {
		// Stop old service
		stopLockScreenService(context);

		// Start new service
		try {
			Intent intent = new Intent(context, LockScreenPlayerService.class);
			// On API 26 and later this uses startForegroundService, so the service must promote
			// itself to the foreground shortly after starting.
			ContextCompat.startForegroundService(context, intent);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	public static void stopLockScreenService(Context context) {
		try {
			// stopService is only sent when UtilsLib reports the service as running.
			if (UtilsLib.isServiceRunning(context, LockScreenPlayerService.class)) {
				context.stopService(new Intent(context, LockScreenPlayerService.class));
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}
}
