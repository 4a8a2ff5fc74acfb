/*
 * Provides a static ensureForegroundChannel method whose body is empty, so calling it changes
 * nothing.
 */
package app.notification;

public final class NotificationChannelHelper {

    public static void ensureForegroundChannel() {
    }
}
