/*
 * Reads and writes booleans and strings in a private preferences file kept apart from the app's
 * settings. Writes use apply, so they land in memory at once and on disk later.
 */
package com.util.lib.billing

import android.content.Context

/**
 * The billing library's own preferences file.
 */
object PrefsStore {
    private fun prefs(context: Context) = context.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String, defValue: Boolean) = prefs(context).getBoolean(key, defValue)

    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    fun getString(context: Context, key: String, defValue: String?) = prefs(context).getString(key, defValue)

    fun putString(context: Context, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()
}
