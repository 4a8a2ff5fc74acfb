package com.obralix.music.data.notification.suggest

import android.content.Context

/**
 * Class support for api level < 26
 */
internal class LegacyNotifications(context: Context) : SuggestMusicNotifications(context)
