/*
 * Wraps the Notification.Builder constructor that takes a channel id. That constructor exists only
 * from Android O, so callers must check the SDK level first, as show() does.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilders {

    public static Notification.Builder newBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
