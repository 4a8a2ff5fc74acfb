/*
 * Registers a broadcast receiver, choosing between the three-argument overload with a flags value
 * and the plain two-argument overload depending on ReceiverFlags.isSupported().
 */
package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public final class ReceiverCompat extends androidx.core.content.a_2 {
    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (ReceiverFlags.isSupported()) {
            // Inside this branch isSupported() already returned true, so if it returns true again
            // the ternary passes 2 rather than 0.
            return context.registerReceiver(broadcastReceiver, intentFilter, true != ReceiverFlags.isSupported() ? 0 : 2);
        }
        return context.registerReceiver(broadcastReceiver, intentFilter);
    }
}
