/*
 * Reads typed Parcelable and Serializable extras from an Intent or Bundle, picking the
 * class-checked getter on API 33 and above and the untyped deprecated getter below it. Each
 * function returns null when the key is absent.
 */
@file:JvmName("IntentBundleExtrasKt")

package com.obralix.music.utils

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * [Intent.getParcelableExtra] phù hợp với deprecation trên API 33+.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("getParcelableExtra")
fun <T : android.os.Parcelable> Intent.getParcelableCompat(key: String, clazz: Class<T>): T? {
    // On API 33+ the platform getter checks the stored value against clazz. Below that, clazz is
    // unused and the cast to the erased T only checks the Parcelable bound. So a Parcelable of
    // another type comes back as is and can fail with ClassCastException where the caller uses it.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra(key, clazz)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra<Parcelable>(key) as? T
    }
}

/** [Bundle.getParcelable] phù hợp với deprecation trên API 33+. */
@Suppress("UNCHECKED_CAST")
@JvmName("getParcelable")
fun <T : android.os.Parcelable> Bundle.getParcelableCompat(key: String, clazz: Class<T>): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, clazz)
    } else {
        @Suppress("DEPRECATION")
        getParcelable<Parcelable>(key) as? T
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : Serializable> Intent.getSerializableExtraCompat(key: String, clazz: Class<T>): T? {
    // The same split applies here, with Serializable as the bound on the older path.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializableExtra(key, clazz)
    } else {
        @Suppress("DEPRECATION")
        getSerializableExtra(key) as? T
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : Serializable> Bundle.getSerializableCompat(key: String, clazz: Class<T>): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, clazz)
    } else {
        @Suppress("DEPRECATION")
        getSerializable(key) as? T
    }
}
