/*
 * Picks the pattern from the device's 12- or 24-hour setting on each call, then formats in the
 * default locale and time zone.
 */
package com.obralix.music.utils;

import android.text.format.DateFormat;

import com.blankj.utilcode.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock times as the device shows them (13:05 or 1:05 PM).
 */
public class DateTimeUtils {

    public static String formatTime(long timeMillis) {
        String pattern = DateFormat.is24HourFormat(Utils.getApp()) ? "HH:mm" : "h:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
