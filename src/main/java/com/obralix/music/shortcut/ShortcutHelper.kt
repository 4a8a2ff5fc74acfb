/*
 * Creates home-screen shortcuts for music items and publishes four fixed launcher shortcuts. A
 * single lazily created instance does the work, using the context from
 * BaseApplication.getInstance(). addShortcut gets an icon bitmap, builds a launch intent for the
 * main activity and a callback broadcast to ShortCutReceiver, and then asks isPinShortcutSupported
 * whether to request a pin or show a toast. addAppShortcuts runs only when a preference reports
 * the shortcut version as outdated, and it sets that marker only after publishing succeeds.
 */
package com.obralix.music.shortcut

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Shortcutable
import com.obralix.music.firebase.events.OpenAppFromEv
import com.obralix.music.ui.base.AbsBaseActivity
import com.obralix.music.ui.main.AbsMainActivity
import com.obralix.music.utils.MusicUtils
import locale.LocaleManager

class ShortcutHelper private constructor() {
    /**
     * Resolved on first use; the !! throws if the application instance is null, and inside
     * addShortcut that error is caught by the catch-all and reported.
     */
    private val mContext: Context by lazy { BaseApplication.getInstance()!! }

    fun addShortcut(context: Context, shortcutable: Shortcutable?) {
        if (shortcutable == null) return
        // Everything below runs inside the icon callback, where it is the bitmap, so nothing is
        // built until the callback is invoked.
        MusicUtils.loadShortcutIcon(shortcutable) {
            try {
                val shortcutIntent = Intent(
                    mContext,
                    LocaleManager.getMainActivityClass()
                )
                shortcutIntent.setAction("com.obralix.music.shortcut.ACTION_SHORTCUT")
                // The launched activity reads these extras to tell a shortcut launch from a normal
                // one and to find which item to open.
                shortcutIntent.putExtra("START_FROM", OpenAppFromEv.SHORTCUT.where)
                shortcutIntent.putExtra("EXTRA_SHORTCUT_TYPE", shortcutable.type.code)
                val id = shortcutable.uniqueId
                // Strips the type prefix from the id: with a type whose string form is E_ALBUM and
                // a uniqueId of E_ALBUM_42, the extra is 42. If the prefix is absent,
                // substringAfter returns the whole uniqueId.
                shortcutIntent.putExtra("EXTRA_ID", id.substringAfter(shortcutable.type.toString() + "_"))
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // The full uniqueId is the shortcut id, so pinning the same item again reuses that
                // id.
                val info: ShortcutInfoCompat =
                    ShortcutInfoCompat.Builder(mContext, shortcutable.uniqueId)
                        .setActivity(
                            ComponentName(
                                mContext,
                                LocaleManager.getMainActivityClass()
                            )
                        )
                        .setIcon(IconCompat.createWithBitmap(it))
                        .setShortLabel(shortcutable.label)
                        .setIntent(shortcutIntent)
                        .build()

                // create receiver when shortcut is pinned
                val intentReceive = Intent(mContext, ShortCutReceiver::class.java)
                // Carries only the type code, not the item id, so the callback cannot tell two
                // items of the same type apart.
                intentReceive.setAction("com.obralix.music.shortcut.ACTION_SHORTCUT")
                intentReceive.putExtra("EXTRA_SHORTCUT_TYPE", shortcutable.type.code)
                // FLAG_MUTABLE is added only above API 30, where a mutability flag is required.
                // With request code 0 and FLAG_UPDATE_CURRENT, every pin request shares one
                // PendingIntent, and its extras are replaced by the latest call.
                val flags =
                    PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) PendingIntent.FLAG_MUTABLE else 0
                val shortcutCallbackIntent =
                    PendingIntent.getBroadcast(mContext, 0, intentReceive, flags)
                // Hidden once the shortcut is built, whether or not pinning is supported; if an
                // earlier step throws, this line is skipped.
                if (context is AbsMainActivity) {
                    context.hideLoadingProgress()
                }
                if (isPinShortcutSupported(mContext)) {
                    // Runs before the system pin dialog appears over the activity.
                    if (context is AbsBaseActivity)
                        context.setOverlayDismissed()
                    // The intentSender fires the ShortCutReceiver broadcast if the user confirms
                    // the pin.
                    ShortcutManagerCompat.requestPinShortcut(
                        mContext,
                        info,
                        shortcutCallbackIntent.intentSender
                    )
                } else {
                    ToastUtils.showShort(R.string.msg_device_not_support_this_feature)
                }
            } catch (ex: Throwable) {
                // Any failure shows the same unsupported message as the branch above and is also
                // reported to Crashlytics.
                ToastUtils.showShort(R.string.msg_device_not_support_this_feature)
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
    }

    fun addAppShortcuts(context: Context) {
        // Skips all work unless the stored shortcut version is outdated, so repeated calls after a
        // success do nothing.
        if (!PreferenceHelper.isShortcutVersionOutdated(context)) return

        try {
            // App shortcut resume play
            val intent1: Intent = Intent(
                context,
                ReceiveAppShortcutActionActivity::class.java
            )
            // All four intents share this action and extra key; only the extra value differs, and
            // it equals the shortcut id, so ReceiveAppShortcutActionActivity can tell them apart.
            intent1.action = "ACTION_FROM_APP_SHORTCUT"
            intent1.putExtra("ACTION_FROM_APP_SHORTCUT", "APP_SHORTCUT_CONTINUE_PLAY")
            val shortcut1 = ShortcutInfoCompat.Builder(context, "APP_SHORTCUT_CONTINUE_PLAY")
                .setShortLabel(context.getString(R.string.app_shortcut_continue_play))
                .setIcon(
                    IconCompat.createWithResource(context, R.drawable.ic_app_shortcut_continue)
                )
                .setIntent(intent1)
                .build()

            // App shortcut play recently added
            val intent2 = Intent(
                context,
                ReceiveAppShortcutActionActivity::class.java
            )
            intent2.action = "ACTION_FROM_APP_SHORTCUT"
            intent2.putExtra(
                "ACTION_FROM_APP_SHORTCUT",
                "APP_SHORTCUT_PLAY_RECENTLY_ADDED"
            )
            val shortcut2 = ShortcutInfoCompat.Builder(
                context,
                "APP_SHORTCUT_PLAY_RECENTLY_ADDED"
            )
                .setShortLabel(context.getString(R.string.str_s_recently_added))
                .setIcon(
                    IconCompat.createWithResource(
                        context,
                        R.drawable.ic_app_shortcut_recently_added
                    )
                )
                .setIntent(intent2)
                .build()
            // App shortcut play most played
            val intent3 = Intent(
                context,
                ReceiveAppShortcutActionActivity::class.java
            )
            intent3.action = "ACTION_FROM_APP_SHORTCUT"
            intent3.putExtra(
                "ACTION_FROM_APP_SHORTCUT",
                "APP_SHORTCUT_PLAY_MOST_PLAYED"
            )
            val shortcut3 = ShortcutInfoCompat.Builder(
                context,
                "APP_SHORTCUT_PLAY_MOST_PLAYED"
            )
                .setShortLabel(context.getString(R.string.str_s_most_played))
                .setIcon(
                    IconCompat.createWithResource(context, R.drawable.ic_app_shortcut_most_played)
                )
                .setIntent(intent3)
                .build()
            // App shortcut play shuffle all
            val intent4 = Intent(
                context,
                ReceiveAppShortcutActionActivity::class.java
            )
            intent4.action = "ACTION_FROM_APP_SHORTCUT"
            intent4.putExtra(
                "ACTION_FROM_APP_SHORTCUT",
                "APP_SHORTCUT_PLAY_SHUFFLE_ALL"
            )
            // The list below is passed in the order continue, shuffle, most played, recently
            // added, not the order the shortcuts are built. setDynamicShortcuts replaces any
            // earlier dynamic set.
            val shortcut4 = ShortcutInfoCompat.Builder(
                context,
                "APP_SHORTCUT_PLAY_SHUFFLE_ALL"
            )
                .setShortLabel(context.getString(R.string.str_shuffle_all))
                .setIcon(
                    IconCompat.createWithResource(context, R.drawable.ic_app_shortcut_shuffle)
                )
                .setIntent(intent4)
                .build()

            // Add above 4 shortcuts

            ShortcutManagerCompat.setDynamicShortcuts(
                context, listOf(
                    shortcut1,
                    shortcut4,
                    shortcut3,
                    shortcut2
                )
            )
            // Reached only if publishing did not throw; after a failure the version stays
            // outdated, so the next call tries again.
            PreferenceHelper.markAppShortcutCreated(context)
        } catch (ex: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    /**
     * The codes differ from the declaration order: E_FOLDER is 5 and E_GENRE is 4.
     * EXTRA_SHORTCUT_TYPE carries code, so any mapping back must use code, not ordinal.
     */
    enum class TYPE private constructor(val code: Int) {
        E_ALL_SONG(0), E_ALBUM(1), E_ARTIST(2), E_PLAYLIST(3), E_FOLDER(5), E_GENRE(4);

        companion object
    }

    /**
     * Target of the pin callback PendingIntent built in addShortcut; it checks for the same action
     * string.
     */
    class ShortCutReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.obralix.music.shortcut.ACTION_SHORTCUT") {
            }
        }
    }

    companion object {
        /**
         * Permission and broadcast of the pre-O launcher install-shortcut mechanism, used only by
         * the legacy branch of isPinShortcutSupported.
         */
        private val INSTALL_PERMISSION = "com.android.launcher.permission.INSTALL_SHORTCUT"
        private val INSTALL_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT"
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance get the
         * same instance.
         */
        private val _instance by lazy(::ShortcutHelper)

        @JvmStatic
        fun getInstance() = _instance

        fun isPinShortcutSupported(context: Context): Boolean {
            // From API 26, the platform ShortcutManager answers directly.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val shortcutManager = context.getSystemService(
                    ShortcutManager::class.java
                )
                shortcutManager.isRequestPinShortcutSupported
            } else {
                // On older versions the app must hold the launcher's install permission, or false
                // is returned at once.
                if (ContextCompat.checkSelfPermission(
                        context,
                        INSTALL_PERMISSION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }

                // Check whether there's a default home screen application that accepts the
                // INSTALL_SHORTCUT broadcast. If so, return true.
                val pm = context.packageManager
                val home = Intent(Intent.ACTION_MAIN)
                home.addCategory(Intent.CATEGORY_HOME)
                val info = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
                if (info != null) {
                    // Holds the package name of the default home activity, which is then compared
                    // against receiver packages.
                    val launcherClassName = info.activityInfo.packageName
                    if (launcherClassName != null) {
                        val install = Intent(INSTALL_ACTION)
                        val receivers = context.packageManager.queryBroadcastReceivers(install, 0)
                        // Only receivers from the default launcher's package count. The first such
                        // receiver that is not exported ends the search with false, even if a
                        // later one would qualify. A receiver that demands a different permission
                        // is skipped.
                        for (resolveInfo in receivers) {
                            if (resolveInfo.activityInfo.packageName.equals(launcherClassName)) {
                                val activityInfo = resolveInfo.activityInfo
                                // A receiver that is not exported can't get the broadcast
                                if (!activityInfo.exported) {
                                    return false
                                }

                                // If the receiver does not require a permission, any app may
                                // send the broadcast. Otherwise it must require the
                                // INSTALL_SHORTCUT permission, which was checked above.
                                val permission = activityInfo.permission
                                if (TextUtils.isEmpty(permission) || INSTALL_PERMISSION == permission) {
                                    return true
                                }
                            }
                        }
                    }
                }
                // Reached when there is no default home activity or no suitable receiver in its
                // package.
                false
            }
        }
    }
}
