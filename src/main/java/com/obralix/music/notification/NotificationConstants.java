/*
 * Declares a final class with no fields or methods.
 */
package com.obralix.music.notification;

public final class NotificationConstants {}
