/*
 * Keeps the suggestion-notification schedule and rotation state in a private SharedPreferences
 * file, with one key per property. Each getter reads straight from the preferences with a fixed
 * default. Each setter opens its own editor and calls apply(), so the new value is visible in
 * memory at once and the disk write happens later. The two push-event moments default to 0 and
 * every other value to -1 when it has never been stored.
 */
package com.obralix.music.data.notification.suggest

import android.content.Context
import android.content.SharedPreferences
import com.obralix.music.BaseApplication

class NotifyPreferences(
    context: Context = BaseApplication.appContext
) {
    /**
     * Each key is always written and read with the same type; reading a key with a getter of
     * another type makes SharedPreferences throw ClassCastException.
     */
    companion object {
        private const val PREFERENCE_NAME = "Notify_pref"

        private const val NEXT_PUSH_EVENT_MOMENT = "NEXT_PUSH_EVENT_MOMENT" //long

        private const val AFTERDAY_PUSH_EVENT_MOMENT = "AFTERDAY_PUSH_EVENT_MOMENT" //long

        private const val LAST_TIME_PUSH_NOTIFY = "LAST_TIME_PUSH_NOTIFY" //long
        private const val LAST_MORNING_CONTENT = "LAST_MORNING_CONTENT" //integer
        private const val LAST_MORNING_ACTION = "LAST_MORNING_ACTION" //integer
        private const val LAST_AFTERNOON_CONTENT = "LAST_AFTERNOON_CONTENT" //integer
        private const val LAST_AFTERNOON_ACTION = "LAST_AFTERNOON_ACTION" //integer
        private const val LAST_EVENING_CONTENT = "LAST_EVENING_CONTENT" //integer
        private const val LAST_EVENING_ACTION = "LAST_EVENING_ACTION" //integer
        private const val LAST_NOTIFY_ACTION = "LAST_NOTIFY_ACTION" //integer
        private const val FIRST_TIME_SCHEDULE_NOTIFICATION =
            "FIRST_TIME_SCHEDULE_NOTIFICATION" //Long
    }


    /**
     * Android caches SharedPreferences by file name within a process, so separate
     * NotifyPreferences objects share the same data and see each other's writes.
     */
    private val preference: SharedPreferences =
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * Returns a fresh editor on each call, so setting two properties makes two separate apply()
     * calls rather than one batch.
     */
    private fun getEditor(): SharedPreferences.Editor {
        return preference.edit()
    }

    /**
     * Defaults to 0, not -1, when the key was never stored.
     */
    var nextPushEventMoment: Long
        get() = preference.getLong(NEXT_PUSH_EVENT_MOMENT, 0)
        set(nextPushNotify) {
            getEditor().putLong(NEXT_PUSH_EVENT_MOMENT, nextPushNotify).apply()
        }

    var afterDayPushEventMoment: Long
        get() = preference.getLong(AFTERDAY_PUSH_EVENT_MOMENT, 0)
        set(afterDayPush) {
            getEditor().putLong(AFTERDAY_PUSH_EVENT_MOMENT, afterDayPush).apply()
        }

    /**
     * -1 signals that no value has been stored yet.
     */
    var lastTimePushNotify: Long
        get() = preference.getLong(LAST_TIME_PUSH_NOTIFY, -1)
        set(notifyPushSuggestion) {
            getEditor().putLong(LAST_TIME_PUSH_NOTIFY, notifyPushSuggestion).apply()
        }

    var lastMorningAction: Int
        get() = preference.getInt(LAST_MORNING_ACTION, -1)
        set(morningAction) {
            getEditor().putInt(LAST_MORNING_ACTION, morningAction).apply()
        }
    var lastNotifyAction: Int
        get() = preference.getInt(LAST_NOTIFY_ACTION, -1)
        set(morningAction) {
            getEditor().putInt(LAST_NOTIFY_ACTION, morningAction).apply()
        }

    var lastMorningContent: Int
        get() = preference.getInt(LAST_MORNING_CONTENT, -1)
        set(morningContent) {
            getEditor().putInt(LAST_MORNING_CONTENT, morningContent).apply()
        }
    var lastAfternoonAction: Int
        get() = preference.getInt(LAST_AFTERNOON_ACTION, -1)
        set(afternoonAction) {
            getEditor().putInt(LAST_AFTERNOON_ACTION, afternoonAction).apply()
        }

    var lastAfternoonContent: Int
        get() = preference.getInt(LAST_AFTERNOON_CONTENT, -1)
        set (afternoonContent) {
            getEditor().putInt(LAST_AFTERNOON_CONTENT, afternoonContent).apply()
        }

    var lastEveningAction: Int
        get() = preference.getInt(LAST_EVENING_ACTION, -1)
        set(eveningAction) {
            getEditor().putInt(LAST_EVENING_ACTION, eveningAction).apply()
        }

    var lastEveningContent: Int
        get() = preference.getInt(LAST_EVENING_CONTENT, -1)
        set(eveningContent) {
            getEditor().putInt(LAST_EVENING_CONTENT, eveningContent).apply()
        }

    /**
     * As with the Int properties, a -1 result means the value has never been written.
     */
    var firstTimeScheduleNotification: Long
        get() = preference.getLong(FIRST_TIME_SCHEDULE_NOTIFICATION, -1)
        set(scheduleNotification) {
            getEditor().putLong(FIRST_TIME_SCHEDULE_NOTIFICATION, scheduleNotification).apply()
        }
}
