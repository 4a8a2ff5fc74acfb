/*
 * Sets a song as the ringtone. When permission to write system settings is missing, it asks for it
 * and remembers the song so the result callback can retry. The hosting screen must forward
 * onActivityResult for that retry to happen.
 */
package com.obralix.music.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.utils.MusicUtils;

public class RingtoneSetter {

    private final Context context;
    /**
     * Song waiting for the permission result; null until applyRingtone has to ask.
     */
    private Song pendingSong;

    public RingtoneSetter(Context context) {
        this.context = context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the write-settings permission request
        if (requestCode == 10) {
            if (MusicUtils.canWriteSettings(context)) {
                if (pendingSong != null) {
                    applyRingtone(pendingSong);
                }
            } else {
                MusicUtils.showToastRes(context, R.string.str_lbl_alert_write_settings_has_been_denied, "wri_perdeny");
            }
        }
    }

    @SuppressLint("NewApi")
    public void applyRingtone(Song song) {
        if (!MusicUtils.canWriteSettings(context)) {
            pendingSong = song;
            MusicUtils.requestWriteSettings(context);
            return;
        }
        MusicUtils.setAsRingtone(context, song);
    }

}
