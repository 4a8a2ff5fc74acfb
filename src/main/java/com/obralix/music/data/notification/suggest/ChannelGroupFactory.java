/*
 * Wraps the Android NotificationChannelGroup constructor, building a group from the given id and
 * display name.
 */
package com.obralix.music.data.notification.suggest;

import android.app.NotificationChannelGroup;

public final class ChannelGroupFactory {
    public static NotificationChannelGroup create(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
