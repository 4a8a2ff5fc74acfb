/*
 * Schedules music recommendation notifications at three daily slots: 7:00 (action 0), 11:30
 * (action 1) and 18:00 (action 2). Each slot starts at a fixed hour and adds a random delay. Each
 * action has its own PendingIntent from NotifyScheduleReceiver, so one slot can be cancelled or
 * re-armed without touching the others. Exact alarms are used when the platform and permissions
 * allow them. Otherwise inexact repeating alarms based on elapsed realtime are set, and the next
 * expected moment is kept in NotifyPreferences so that restoreSchedule can re-arm it later. The
 * scheduling entry points return early when the recommendation setting is off.
 */
package com.obralix.music.notification

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.photo.startOfDay
import com.obralix.music.data.notification.suggest.NotifyHelper
import com.obralix.music.data.notification.suggest.NotifyPreferences
import com.obralix.music.receiver.NotifyScheduleReceiver
import com.obralix.music.utils.MusicUtils
import com.utility.DebugLog
import analytics.AdsSettings
import analytics.logPopupEvent
import app.dialog.DialogUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Holds the alarm manager, lazily created notification preferences and the last permission dialog
 * shown for one context. Methods read and write shared preference fields such as lastNotifyAction,
 * lastTimePushNotify, nextPushEventMoment and firstTimeScheduleNotification.
 */
class RecommendNotificationHelper(
    val context: Context
) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    /**
     * Lazy, so NotifyPreferences is only built the first time a scheduling or cancel path touches
     * a preference.
     */
    private val notifyPreference by lazy { NotifyPreferences(context) }
    /**
     * Keeps the dialog returned by showExactAlarmPermissionDialog; it is only assigned in this
     * code.
     */
    private var dialog: Dialog? = null

    /**
     * Forwards with action 0 and isNotAlarmClock false. On the exact path the stored next moment
     * is then only replaced when this time is earlier.
     */
    fun scheduleAt(time: Long) {
        scheduleForAction(time)
    }

    /**
     * The PendingIntent is built per action, so scheduling the same action again replaces the
     * earlier alarm for that slot.
     */
    fun scheduleForAction(time: Long, action: Int = 0, isNotAlarmClock: Boolean = false) {
        if (!isEnabled()) return
        val pIntent = NotifyScheduleReceiver.createPendingIntent(context, action)
        scheduleAlarm(time, action, pIntent, isNotAlarmClock)
    }

    /**
     * Chooses one upcoming slot and arms it. When NotifyHelper.isDue is false and sameDayIncluded
     * is false, nothing is scheduled.
     */
    fun scheduleNotifications(sameDayIncluded: Boolean = false) {
        if (!isEnabled()) {
            cancelAllSchedules()
            return
        }
        // A first schedule recorded today moves the next push to tomorrow morning, and this is
        // checked after the enabled check.
        if (hasScheduledToday()) {
            rescheduleDailyRecommendation()
            return
        }

        var action = 0
        var nextTime: Long

        // When a push is due, the first slot still ahead today is used, or 7:00 tomorrow if every
        // slot has started.
        if (NotifyHelper.isDue(context)) {
            val nextSlot = nextSlotFromNow()
            action = nextSlot.first
            nextTime = nextSlot.second
            cancelSchedule(action)
            scheduleAlarm(
                nextTime,
                action,
                NotifyScheduleReceiver.createPendingIntent(context, action),
                true
            )
            Log.d("RecommendNotification", "action: $action, time: $nextTime")
        } else if (sameDayIncluded) {
            // Picks the slot matching the current time of day. An ongoing slot yields a time
            // between now and that slot's end.
            val nextSlot = randomSlotForTime(System.currentTimeMillis())
            action = nextSlot.first
            nextTime = nextSlot.second

            cancelSchedule(action)

            // Avoids a second push in the same slot on the same day. For example, if action 1 was
            // last pushed today, this moves to 18:00, or to 7:00 tomorrow once 18:00 has passed.
            if (action == notifyPreference.lastNotifyAction && isSameDay(nextTime, notifyPreference.lastTimePushNotify)) {
                //move to next time slot
                val nextTimeSlot = nextTimeSlot(action)
                action = nextTimeSlot.first
                nextTime = nextTimeSlot.second
            }
            
            scheduleAlarm(
                nextTime,
                action,
                NotifyScheduleReceiver.createPendingIntent(context, action),
                true
            )
        }
    }

    /**
     * Arms only the morning slot of the next calendar day. For example, any time on day D yields
     * D+1 at 7:00 plus up to 55 minutes. The chosen action and time are stored as the last push.
     */
    private fun rescheduleDailyRecommendation() {
        cancelAllSchedules()
        val action = 0
        val pIntent = NotifyScheduleReceiver.createPendingIntent(context, action)
        val todayStart = startOfDay(System.currentTimeMillis())
        val nextDayStart = todayStart + TimeUnit.DAYS.toMillis(1)
        val variance = randomDelay(action)
        val fixedTime = floatHoursToMillis(7f)
        val time = nextDayStart + fixedTime + variance
        val nextTime = time
        notifyPreference.lastNotifyAction = action
        notifyPreference.lastTimePushNotify = nextTime
        scheduleAlarm(nextTime, action, pIntent, true)
    }

    /**
     * Arms the morning slot three days after the start of today. At 23:00 on day D, this is D+3
     * between 7:00 and 7:55, unless random minutes are on. Only action 0 is cancelled first.
     */
    fun scheduleDelayedNotification() {
        if (!isEnabled()) {
            cancelAllSchedules()
            return
        }
        val action = 0
        cancelSchedule(action)
        val pIntent = NotifyScheduleReceiver.createPendingIntent(context, action)
        val nextStart = startOfDay(System.currentTimeMillis())
        val fixedTime = floatHoursToMillis(7f)
        val variance = randomDelay(action)
        val days = 3L
        val timeToTrigger = nextStart + TimeUnit.DAYS.toMillis(days) + variance + fixedTime
        val nextTime = timeToTrigger
        scheduleAlarm(nextTime, action, pIntent, true)
        Log.d("RecommendNotification", nextTime.toString())
    }

    /**
     * Cancelling by PendingIntent only removes alarms whose intent matches what
     * createPendingIntent builds for each of the three actions. afterDayPushEventMoment is also
     * reset to 0.
     */
    fun cancelAllSchedules() {
        Log.d("RecommendNotification", "cancelAllScheduleNotification:")
        alarmManager.cancel(NotifyScheduleReceiver.createPendingIntent(context, 0))
        alarmManager.cancel(NotifyScheduleReceiver.createPendingIntent(context, 1))
        alarmManager.cancel(NotifyScheduleReceiver.createPendingIntent(context, 2))
        notifyPreference.afterDayPushEventMoment = 0
    }

    fun cancelSchedule(action: Int) {
        Log.d("RecommendNotification", "cancelScheduleNotificationByAction: $action")
        alarmManager.cancel(NotifyScheduleReceiver.createPendingIntent(context, action))
    }

    /**
     * The permission dialog is only shown; this method does not wait for it and reschedules right
     * away. At that point the exact path is used only if permission already exists. Scheduling
     * goes through a new helper built on the given context, while the dialog uses this instance's
     * context.
     */
    fun resetScheduleWithPermission(
        context: Context,
        screenName: String,
        positiveCallback: SingleButtonCallback?,
        launcher: ActivityResultLauncher<Intent>?
    ) {
        if (!canScheduleExactAlarms()) showExactAlarmPermissionDialog(screenName, positiveCallback, launcher)
        val helper = RecommendNotificationHelper(context)
        helper.cancelAllSchedules()
        // Runs before scheduling so that hasScheduledToday reads a normalised first schedule time.
        // A -1 becomes now, and a time from another day becomes 0.
        validateNotifyTime(context)
        helper.scheduleNotifications(true)
    }

    /**
     * Chooses a fresh slot when a push is due or exact alarms are possible. Otherwise it re-arms
     * the inexact alarm from the stored next moment.
     */
    fun refreshSchedule() {
        if (!isEnabled()) return
        if (NotifyHelper.isDue(context) || canScheduleExactAlarms())
            scheduleNotifications(true)
        else {
            restoreSchedule()
        }
    }

    private fun showExactAlarmPermissionDialog(
        screenName: String,
        onAllowed: SingleButtonCallback?,
        launcher: ActivityResultLauncher<Intent>?
    ) {
        // Not cancelable, so the user must choose Allow or Cancel. Both choices are logged with
        // the screen name.
        val builder = DialogUtils.createDialogBuilder(context).cancelable(false)
        builder.content(R.string.msg_exact_alarm_permission_description)
        builder.positiveText(R.string.action_allow)
        builder.onPositive { dialog, which ->
            onExactAlarmAllowed(screenName, launcher, builder, onAllowed, dialog, which)
        }
        builder.negativeText(R.string.action_cancel)
        builder.onNegative { dialog: MaterialDialog, which: DialogAction ->
            onExactAlarmCancelled(screenName, dialog, which)
        }
        dialog = builder.show()
    }

    private fun onExactAlarmAllowed(
        screenName: String,
        launcher: ActivityResultLauncher<Intent>?,
        builder: MaterialDialog.Builder,
        onAllowed: SingleButtonCallback?,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        logPopupEvent(screenName, "allow", "exact_alarm_permission")
        // Below Android 12 no settings screen exists for exact alarms, so Allow only logs the
        // event and onAllowed is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
            if (launcher != null) {
                // A launcher lets the caller observe the return from settings. Without one, the
                // screen is started from the dialog builder's context.
                launcher.launch(intent)
            } else builder.context.startActivity(intent)
            onAllowed?.onClick(dialog, which)
        }
    }

    private fun onExactAlarmCancelled(
        screenName: String,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        logPopupEvent(screenName, "cancel", "exact_alarm_permission")
    }

    /**
     * Maps a moment to the slot containing or following its time of day and returns action to
     * trigger time. The ranges share their end points, and the earlier branch wins. For example,
     * 7:20 is past 7:00, so the delay is 20 minutes plus a random value under 40 minutes, giving
     * 7:20 to 8:00. 9:00 gives 11:30 plus a random delay for action 1. After 22:00 the result is
     * the next day at 7:00.
     */
    private fun randomSlotForTime(time: Long = System.currentTimeMillis()): Pair<Int, Long> {
        val startTime = startOfDay(time)
        val morningStart = floatHoursToMillis(07f)
        val morningEnd = morningStart + hoursToMillis(1)
        val lunchStart = floatHoursToMillis(11.5f)
        val lunchEnd = lunchStart + hoursToMillis(1)
        val eveningStart = floatHoursToMillis(18f)
        val eveningEnd = eveningStart + hoursToMillis(4)
        val r = Random()
        val fixedTimeStart = time - startTime

        val targetPair: Pair<Long, Int> = if (fixedTimeStart in 0..morningEnd) {
            val variance = if (fixedTimeStart > morningStart) {
                val afterNow = fixedTimeStart - morningStart
                var nextDayVariance = 0L
                val range = morningEnd - fixedTimeStart
                // Random.nextInt needs a positive bound, so an exact slot end such as 8:00 gives
                // no extra delay and the trigger equals the given time.
                if (range > 0) nextDayVariance = r.nextInt(range.toInt()).toLong()
                afterNow + nextDayVariance
            } else randomDelay(0)
            val time = morningStart + variance
            time to 0
        } else if (fixedTimeStart in morningEnd..lunchEnd) {
            val variance = if (fixedTimeStart > lunchStart) {
                val afterNow = fixedTimeStart - lunchStart
                var nextDayVariance = 0L
                val range = lunchEnd - fixedTimeStart
                if (range > 0) nextDayVariance = r.nextInt(range.toInt()).toLong()
                afterNow + nextDayVariance
            } else randomDelay(1)
            val time = lunchStart + variance
            time to 1
        } else if (fixedTimeStart in lunchEnd..eveningEnd) {
            val variance = if (fixedTimeStart > eveningStart) {
                val afterNow = fixedTimeStart - eveningStart
                var nextDayVariance = 0L
                val range = eveningEnd - fixedTimeStart
                if (range > 0) nextDayVariance = r.nextInt(range.toInt()).toLong()
                afterNow + nextDayVariance
            } else randomDelay(2)
            val time = eveningStart + variance
            time to 2
        } else {
            val variance = randomDelay(0)
            val nextDay = TimeUnit.DAYS.toMillis(1)
            val time = morningStart + nextDay + variance
            time to 0
        }
        val timeTriggerNotify = startTime + targetPair.first
        return targetPair.second to timeTriggerNotify
    }

    /**
     * The find lambda assigns targetTime on each step, so after it ends targetTime holds the first
     * slot start later than now. If none matched, it holds today's 18:00. For example, 12:00 skips
     * 7:00 and 11:30 and returns action 2 at 18:00 plus up to 3h55m.
     */
    private fun nextSlotFromNow(): Pair<Int, Long> {
        val targetAction: Int
        var targetTime: Long = 0
        val currentTime = System.currentTimeMillis()
        val nowStart = startOfDay(currentTime)
        val slots = listOf(7f, 11.5f, 18f)
        var variance: Long = 0
        val targetSlot: Float? = slots.find { s ->
            targetTime = nowStart + floatHoursToMillis(s)
            if (targetTime > currentTime) {
                true
            } else false
        }
        when (targetSlot) {
            7f -> {
                targetAction = 0
                variance = randomDelay(targetAction)
            }
            11.5f -> {
                targetAction = 1
                variance = randomDelay(targetAction)
            }
            18f -> {
                targetAction = 2
                variance = randomDelay(targetAction)
            }
            else -> targetAction = 0
        }
        // Only true when no slot matched, meaning 18:00 has passed. The result becomes tomorrow
        // 7:00 with a morning delay, and the action stays 0.
        if (currentTime > targetTime) {
            val timeColumn = floatHoursToMillis(7f)
            val nextDay = nowStart + TimeUnit.DAYS.toMillis(1) + timeColumn
            targetTime = nextDay
            variance = randomDelay(0)
        }
        return targetAction to (targetTime + variance)
    }

    /**
     * Returns the slot after the given action. The check compares only the slot's start with now,
     * without its delay. For example, action 0 at 14:00 finds 11:30 already passed and falls back
     * to tomorrow's 7:00 with action 0.
     */
    private fun nextTimeSlot(action: Int): Pair<Int, Long> {
        var targetAction: Int
        var targetTime: Long
        val time = System.currentTimeMillis()
        val nowStart = startOfDay(time)
        var variance: Long = 0
        when (action) {
            0 -> {
                targetAction = 1
                val timeColumn = floatHoursToMillis(11.5f)
                targetTime = nowStart + timeColumn
                variance = randomDelay(1)
            }
            1 -> {
                targetAction = 2
                val timeColumn = floatHoursToMillis(18f)
                targetTime = nowStart + timeColumn
                variance = randomDelay(2)
            }
            else -> {
                targetAction = 0
                val timeColumn = floatHoursToMillis(7f)
                val nextDay = nowStart + TimeUnit.DAYS.toMillis(1) + timeColumn
                targetTime = nextDay
                variance = randomDelay(0)
            }
        }

        if (time > targetTime) {
            targetAction = 0
            val timeColumn = floatHoursToMillis(7f)
            val nextDay = nowStart + TimeUnit.DAYS.toMillis(1) + timeColumn
            targetTime = nextDay
            variance = randomDelay(0)
        }
        return targetAction to (targetTime + variance)
    }

    // SUPPORT
    private fun randomDelay(action: Int): Long {
        val r = Random()
        // With random minutes enabled, every action gets a delay under one minute (0 to 59,999
        // ms).
        if (AdsSettings.isRandomMinutesEnabled(context))
            return r.nextInt(60000).toLong()

        return when (action) {
            0 -> {
                // Morning and lunch delays are drawn below 3,600,000 ms and capped at 3,300,000,
                // so a push lands at most 55 minutes after the slot starts.
                val delay = r.nextInt(hoursToMillis(1).toInt()).toLong()
                val max = hoursToMillis(1) - 300000L
                if (delay > max) max else delay
            }

            1 -> {
                val delay = r.nextInt(hoursToMillis(1).toInt()).toLong()
                val max = hoursToMillis(1) - 300000L
                if (delay > max) max else delay
            }

            2 -> {
                // The evening window is four hours: the draw is below 14,400,000 ms and capped at
                // 14,100,000, so the latest trigger is 21:55.
                val delay = r.nextInt(hoursToMillis(4).toInt()).toLong()
                val max = hoursToMillis(4) - 300000L
                if (delay > max) max else delay
            }
            else -> {
                // Any other action returns a delay of 0.
                r.nextInt(59 * 60 * 1000)
                0
            }
        }
    }

    /**
     * Fractional hours are allowed, so 11.5f becomes 41,400,000 ms for 11:30.
     */
    private fun floatHoursToMillis(hours: Float): Long {
        return (hours * 60 * 60 * 1000).toLong()
    }

    /**
     * The product is computed in Int before widening, so inputs stay valid up to 596 hours.
     * Callers here pass 1 and 4.
     */
    private fun hoursToMillis(hours: Int): Long {
        return (hours * 60 * 60 * 1000).toLong()
    }

    private fun millisToHours(millis: Long): Float {
        return millis.toFloat() / (1000 * 60 * 60)
    }

    /**
     * A value of 0 or less means no first schedule is recorded. Otherwise it checks whether that
     * moment falls within today.
     */
    private fun hasScheduledToday(): Boolean {
        val firstScheduleTime = notifyPreference.firstTimeScheduleNotification
        return if (firstScheduleTime > 0) {
            isSameDay(firstScheduleTime, System.currentTimeMillis())
        } else false
    }

    private fun canScheduleExactAlarms(): Boolean {
        // The short-circuit keeps canScheduleExactAlarms, an Android 12 API, from running on older
        // versions. Ignoring battery optimisation also counts as permission here.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || alarmManager.canScheduleExactAlarms()
                || MusicUtils.isIgnoringBatteryOptimizations(context))
    }

    private fun isEnabled(): Boolean {
        return PreferenceHelper.getShowNotificationRecommendMusic(context)
    }

    /**
     * Checks whether moment2 lies between the start of moment1's day and the next midnight, both
     * ends included. Swapping the arguments can change the result at the boundary.
     */
    private fun isSameDay(moment1: Long, moment2: Long): Boolean {
        val firstTimeStartOfDay = startOfDay(moment1)
        val firstTimeEndOfDay = firstTimeStartOfDay + TimeUnit.DAYS.toMillis(1)
        return (firstTimeStartOfDay <= moment2 && moment2 <= firstTimeEndOfDay)
    }

    private fun scheduleAlarm(
        alarmTime: Long,
        action: Int,
        pIntent: PendingIntent,
        isNotAlarmClock: Boolean = true
    ) {
        // schedule when can
        val scheduleFixed = canScheduleExactAlarms()

        // On the exact path the stored next moment is overwritten when the flag is set. Otherwise
        // it changes only if the new time is earlier than the stored one.
        if (scheduleFixed) {
            if (isNotAlarmClock || alarmTime < notifyPreference.nextPushEventMoment)
                notifyPreference.nextPushEventMoment = alarmTime

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                // From Android 7 an alarm clock is set, with the same PendingIntent as its show
                // intent. Android 6 uses an exact alarm allowed while idle, and older versions use
                // a plain exact alarm.
                alarmManager.setAlarmClock(
                    AlarmManager.AlarmClockInfo(alarmTime, pIntent),
                    pIntent
                )
            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pIntent)
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pIntent)
            }
            DebugLog.loge("alarmTime: ${SimpleDateFormat("dd HH:mm:ss").format(Date(alarmTime))} action: $action")
        } else {
            scheduleInexact(alarmTime, action, pIntent, isNotAlarmClock)
        }
    }

    /**
     * Converts the wall-clock target into an elapsed-realtime trigger and repeats it with an
     * interval that reaches the next slot. For example, action 0 at 7:20 gives an interval of
     * 4h10m plus a lunch delay. Action 2 reaches tomorrow's 7:00 plus a morning delay. The
     * interval is fixed once set, so later repeats keep the same spacing.
     */
    private fun scheduleInexact(
        alarmTime: Long,
        action: Int,
        pIntent: PendingIntent,
        isNotAlarmClock: Boolean = false
    ) {
        val systemTime = System.currentTimeMillis()
        var delayTime = alarmTime - systemTime

        val startTime = startOfDay(alarmTime)
        val fixedTime = floatHoursToMillis(07f)

        // A target already in the past fires immediately instead of being given a negative delay.
        if (delayTime <= 0) delayTime = 0
        val triggerAtMillis = SystemClock.elapsedRealtime() + delayTime
        val interval = when (action) {
            0 -> startTime + floatHoursToMillis(11.5f) + randomDelay(1) - alarmTime
            1 -> startTime + floatHoursToMillis(18f) + randomDelay(2) - alarmTime
            2 -> {
                startTime + TimeUnit.HOURS.toMillis(24) + fixedTime + randomDelay(0) - alarmTime
            }
            else -> startTime + floatHoursToMillis(11.5f) + randomDelay(1) - fixedTime
        }
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, interval, pIntent)
        val nextAlarmMoment = alarmTime + interval
        // The computed second firing is saved as the next moment only when the flag is set, which
        // is the value restoreSchedule later reads.
        if (isNotAlarmClock)
            notifyPreference.nextPushEventMoment = nextAlarmMoment

        DebugLog.loge(
            " triggerAtMillis: $triggerAtMillis alarmTime: $alarmTime " +
                    "next: $nextAlarmMoment intervalTime: ${millisToHours(interval)}H"
        )
    }

    /**
     * Re-arms the inexact alarm from the stored next moment and does nothing once that moment has
     * passed. The slot is taken from the time of day, so a stored 19:10 gives action 2. A moment
     * exactly at 18:00 counts as lunch because the comparisons are strict. This path does not
     * write any preference.
     */
    private fun restoreSchedule() {
        val targetTime = notifyPreference.nextPushEventMoment
        if (targetTime < System.currentTimeMillis()) return
        val systemTime = System.currentTimeMillis()
        var delayTime = targetTime - systemTime
        val startTime = startOfDay(targetTime)
        val fixedTime = floatHoursToMillis(07f)

        if (delayTime <= 0) delayTime = 0
        val triggerAtMillis = SystemClock.elapsedRealtime() + delayTime
        val action: Int
        when {
            targetTime - startTime > floatHoursToMillis(18f) -> {
                action = 2
            }
            targetTime - startTime > floatHoursToMillis(11.5f) -> {
                action = 1
            }
            else -> {
                action = 0
            }
        }
        // Clears the existing alarm for this action before setting the repeating one, so the slot
        // keeps a single alarm.
        cancelSchedule(action)
        val interval = when (action) {
            0 -> startTime + floatHoursToMillis(11.5f) + randomDelay(1) - targetTime
            1 -> startTime + floatHoursToMillis(18f) + randomDelay(2) - targetTime
            2 -> startTime + TimeUnit.HOURS.toMillis(24) + fixedTime + randomDelay(0) - targetTime
            else -> startTime + floatHoursToMillis(11.5f) + randomDelay(1) - fixedTime
        }

        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, interval,
            NotifyScheduleReceiver.createPendingIntent(context, action))
        val nextAlarmMoment = targetTime + interval
        DebugLog.loge(
            " triggerAtMillis: $triggerAtMillis alarmTime: $targetTime " +
                    "next: $nextAlarmMoment intervalTime: ${millisToHours(interval)}H"
        )
    }

    /**
     *
     * @param nextDays number of days counted from the start of today
     * @return a timestamp at 7:00 plus a random delay on that day
     */
    fun nextTimeAfterDays(nextDays: Int = 1): Long {
        // For example, nextDays 2 on day D gives D+2 between 7:00 and 7:55, unless random minutes
        // are on. This method does not check whether notifications are enabled.
        val currentTime = System.currentTimeMillis()
        val targetTime = startOfDay(currentTime) + TimeUnit.DAYS.toMillis(nextDays.toLong())
        val fixedTime = floatHoursToMillis(07f)

        val variance = randomDelay(0)
        return fixedTime + targetTime + variance
    }

    fun nextDayTime(): Long {
        // Tomorrow's morning slot, using the default of one day.
        return nextTimeAfterDays()
    }

    companion object {
        /**
         * Replaces a first schedule time of -1 with the current time and clears it
         * when it does not lie within today.
         */
        fun validateNotifyTime(context: Context) {
            val notifyPreference = NotifyPreferences(context)
            val firstScheduleTime = notifyPreference.firstTimeScheduleNotification
            // Zero means no first schedule time is stored, so there is nothing to normalise.
            if (firstScheduleTime == 0L) return // havent scheduled notification before
            if (firstScheduleTime == -1L) {
                notifyPreference.firstTimeScheduleNotification = System.currentTimeMillis()
                return
            }
            val timeDayStart = startOfDay(System.currentTimeMillis())
            val timeDayEnd = timeDayStart + TimeUnit.DAYS.toMillis(1)
            // The range includes the next midnight, the same as isSameDay.
            val isInDay = firstScheduleTime in timeDayStart..timeDayEnd
            if (!isInDay)
                notifyPreference.firstTimeScheduleNotification = 0
        }
    }
}
