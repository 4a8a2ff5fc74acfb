/*
 * Keeps widget state in private preferences: a first-check flag and a set of enabled widget names.
 * The set is read into memory once, and each change rewrites the whole stored set with apply().
 */
package com.obralix.music.data.local.preference

import android.content.Context
import android.content.SharedPreferences
import com.obralix.music.BaseApplication

object WidgetStatePreferenceHelper {
    private val preferenceLazy = lazy { BaseApplication.getInstance()?.getSharedPreferences("WIDGET_STATE_PREF", Context.MODE_PRIVATE) }
    private val mPref: SharedPreferences? by preferenceLazy

    private fun getEditor(): SharedPreferences.Editor? {
        return mPref?.edit()
    }

    // Names of the widgets currently enabled, loaded once from the stored set
    private val enabledWidgetsLazy = lazy {
        // Copies the stored set, because the one returned by getStringSet must not be modified. A
        // missing key gives an empty set.
        HashSet(mPref?.getStringSet("list_widget_enable", null) ?: hashSetOf())
    }
    private val mSet: HashSet<String> by enabledWidgetsLazy


    /**
     * Reads true until markFirstCheckDone runs, and throws if the preferences are unavailable.
     */
    fun isFirstCheck(): Boolean = mPref?.getBoolean("first_check_widget_status", true)!!

    fun isWidgetEnabled(widgetName: String) = mSet.contains(widgetName)

    fun markFirstCheckDone() {
        getEditor()?.putBoolean("first_check_widget_status", false)?.apply()
    }

    fun disableWidget(widgetName: String) {
        // Writes only when the name was present, so repeated calls store nothing.
        if (mSet.remove(widgetName)) {
            getEditor()
                ?.putStringSet("list_widget_enable", mSet)
                ?.apply()
        }
    }

    fun enableWidget(widgetName: String) {
        if (mSet.add(widgetName)) {
            getEditor()
                ?.putStringSet("list_widget_enable", mSet)
                ?.apply()
        }
    }
}
