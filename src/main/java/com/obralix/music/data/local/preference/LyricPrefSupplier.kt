/*
 * Function object that returns the private lyric preferences on each call, or null while no
 * application instance exists.
 */
package com.obralix.music.data.local.preference

import android.content.Context
import android.content.SharedPreferences
import com.obralix.music.BaseApplication

internal object LyricPrefSupplier : () -> SharedPreferences? {
    override fun invoke(): SharedPreferences? {
        return BaseApplication.getInstance()?.getSharedPreferences("LYRIC_PREF", Context.MODE_PRIVATE)
    }
}
