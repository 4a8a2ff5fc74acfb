/*
 * Builds and posts one suggestion notification per call from a NotifyData, with custom small and
 * big layouts and a tap intent that opens the main screen. show calls the subclass hook
 * onBeforeNotify first, then builds the intent, both RemoteViews and the PendingIntent, and posts
 * under an id derived from the type. notifyData.type picks the morning, afternoon or evening
 * title, group and icon text (0, 1, or anything else), while sufPos picks the banner background
 * and icon. obtain chooses the subclass by SDK level.
 */
package com.obralix.music.data.notification.suggest

import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.format.DateFormat
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.toh.mp3.music.player.R
import com.obralix.music.firebase.events.OpenAppFromEv
import com.obralix.music.ui.main.AbsMainActivity
import com.obralix.music.ui.main.v2.MainActivity2
import com.obralix.music.utils.MusicUtils
import com.utility.UtilsLib
import tabs.LocaleHelper

abstract class SuggestMusicNotifications(context: Context) {
    protected val application: Application
    /**
     * Looked up from the constructor's context on first use, so that context stays referenced
     * until then.
     */
    protected val notificationManager by lazy {
        context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
    }

    init {
        // Throws ClassCastException if the application context is not an Application.
        application = context.applicationContext as Application
    }

    protected open fun onBeforeNotify() {
    }

    open fun show(notifyData: NotifyData) {
        // Must come first: on API 26 and up, a notification posted to a channel that does not
        // exist is not shown.
        onBeforeNotify()

        val intent = Intent(application, MainActivity2::class.java)
        intent.action = "com.toh.mp3.music.player.ACTION_NOTIFY_SUGGESTION_MUSIC"
        // Intent equality ignores extras, so this URI built from type and sufPos, together with
        // the request code set to type, keeps different suggestions from sharing one
        // PendingIntent; for type 2 and sufPos 4 it is suggest:/music/2/4.
        intent.data =
            Uri.Builder().scheme("suggest").appendPath("music").appendPath("${notifyData.type}")
                .appendPath("${notifyData.sufPos}").build()
        intent.putExtra("START_FROM", OpenAppFromEv.NOTIFICATION_RECOMMEND.where)
        intent.putExtra("EXTRA_MSG_TYPE", notifyData.type)
        intent.putExtra("EXTRA_MSG_POS", notifyData.prePos) //notifyData content
        intent.putExtra("EXTRA_ACTION_CODE", notifyData.sufPos)//notifyData action
        // Extras don't affect PendingIntent matching, so whether a fresh value reaches the
        // activity depends on the flags from getPendingIntentFlags.
        intent.putExtra(AbsMainActivity.openPlayingPlayerKey, System.currentTimeMillis().toString())

        val smallRemote = buildNormalView(notifyData)
        val bigRemote = buildBigView(notifyData)

        val pendingIntent = PendingIntent.getActivity(
            application, notifyData.type, intent,
            MusicUtils.getPendingIntentFlags()
        )

        val builder = NotificationCompat.Builder(application, "SUGGEST_NOTIFICATION_CHANNEL")
            .setCustomContentView(smallRemote)
            .setCustomHeadsUpContentView(smallRemote)
            .setCustomBigContentView(bigRemote)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(-12526162)
            .setGroup(
                when (notifyData.type) {
                    0 -> "NOTIFICATION_GROUP_MORNING"
                    1 -> "NOTIFICATION_GROUP_AFTERNOON"
                    else -> "NOTIFICATION_GROUP_EVENING"
                }
            )

        // There is one id per type, so a new suggestion of the same type replaces an earlier one
        // still on screen, while types 0, 1 and 2 can be shown side by side.
        notificationManager.notify(356456 + notifyData.type, builder.build())
    }

    private fun buildNormalView(notifyData: NotifyData): RemoteViews {
        // All strings in this view come from the context returned by applyLocale.
        val context = LocaleHelper.applyLocale(application)
        val title = context.getString(getTitleRes(notifyData))
        // The info line is the message text, a space, then the action text; the big view adds the
        // type's icon text after that.
        val content = context.getString(notifyData.messageRes)
            .plus(" ${context.getString(notifyData.actionRes)}")

        val remoteViews =
            RemoteViews(context.packageName, R.layout.layout_notify_recommend_music_normal)
        remoteViews.setTextViewText(R.id.tv_notify_title, title)
        remoteViews.setTextViewText(R.id.tv_notify_info, content)
        // Prefixes a bullet to the time the view was built, for example " • 14:05" on a 24-hour
        // device.
        remoteViews.setTextViewText(R.id.tv_time, " \u2022 ${formatTime(context)}")
        remoteViews.setImageViewResource(R.id.iv_notify_highlight_bg, getBackgroundRes(notifyData.sufPos))
        remoteViews.setImageViewResource(R.id.iv_notify_highlight_icon, getIconRes(notifyData.sufPos))

        return remoteViews
    }

    private fun buildBigView(notifyData: NotifyData): RemoteViews {
        val context = LocaleHelper.applyLocale(application)
        val title = context.getString(getTitleRes(notifyData))
        val content = context.getString(notifyData.messageRes)
            .plus(" ${context.getString(notifyData.actionRes)}")
            .plus(" ${context.getString(getIconTextRes(notifyData))}")

        val remoteViewsBig =
            RemoteViews(context.packageName, R.layout.layout_notify_recommend_music_big)
        remoteViewsBig.setTextViewText(R.id.tv_notify_title, title)
        remoteViewsBig.setTextViewText(R.id.tv_notify_info, content)
        remoteViewsBig.setTextViewText(R.id.tv_time, " \u2022 ${formatTime(context)}")
        remoteViewsBig.setImageViewResource(
            R.id.iv_notify_highlight_bg,
            getBackgroundRes(notifyData.sufPos)
        )
        remoteViewsBig.setImageViewResource(
            R.id.iv_notify_highlight_icon,
            getIconRes(notifyData.sufPos)
        )

        return remoteViewsBig
    }

    /**
     * Background resource for suggestion notification highlight banner
     */
    private fun getBackgroundRes(index: Int): Int {
        // sufPos values 0 to 5 each pick a banner; 2 and every other value, including negatives,
        // get the playlist banner.
        return when (index) {
            0 -> R.drawable.notify_banner_fav_artist_bg
            1 -> R.drawable.notify_banner_fav_album_bg
            3 -> R.drawable.notify_banner_fav_genre_bg
            4 -> R.drawable.notify_banner_most_played_bg
            5 -> R.drawable.notify_banner_continue_play_bg
            2 -> R.drawable.notify_banner_fav_playlist_bg
            else -> R.drawable.notify_banner_fav_playlist_bg
        }
    }

    /**
     * Uses the same index mapping as getBackgroundRes, so the icon matches its banner.
     */
    private fun getIconRes(index: Int): Int {
        return when (index) {
            0 -> R.drawable.notify_banner_fav_artist_icon
            1 -> R.drawable.notify_banner_fav_album_icon
            3 -> R.drawable.notify_banner_fav_genre_icon
            4 -> R.drawable.notify_banner_most_played_icon
            5 -> R.drawable.notify_banner_continue_play_icon
            2 -> R.drawable.notify_banner_fav_playlist_icon
            else -> R.drawable.notify_banner_fav_playlist_icon
        }
    }

    private fun formatTime(context: Context): String {
        // Picks the pattern from the device's 24-hour setting for the given context.
        val strTime = if (DateFormat.is24HourFormat(context)) {
            UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm")
        } else {
            UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a")
        }
        return strTime
    }

    private fun getIconTextRes(notifyData: NotifyData): Int {
        // Any type other than 0 or 1 maps to the evening text, the same split used by getTitleRes
        // and the group key.
        return when (notifyData.type) {
            0 -> R.string.icon_music_morning
            1 -> R.string.icon_music_all
            else -> R.string.icon_music_evening
        }
    }

    private fun getTitleRes(notifyData: NotifyData): Int {
        return when (notifyData.type) {
            0 -> R.string.morning_notify_short
            1 -> R.string.afternoon_notify_short
            else -> R.string.evening_notify_short
        }
    }

    companion object {
        private var instance: SuggestMusicNotifications? = null

        fun obtain(context: Context): SuggestMusicNotifications {
            // Returns the held instance if one exists; otherwise builds a new object, choosing
            // OreoNotifications on API 26 and up so the channel is set up before posting.
            return instance ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OreoNotifications(context)
            } else {
                LegacyNotifications(context)
            }
        }
    }
}
