/*
 * Empty final class with no members or behavior.
 */
package com.obralix.music.data.notification.suggest;

public final class NotifyPlaceholder {
}
