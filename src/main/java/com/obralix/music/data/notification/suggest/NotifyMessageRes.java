/*
 * Maps small indices to string resource ids through one table of six action messages and three
 * tables of three messages for morning, afternoon and evening. NotifyData calls these getters in
 * its constructor.
 */
package com.obralix.music.data.notification.suggest;

import com.toh.mp3.music.player.R;

public final class NotifyMessageRes {
    /**
     * Array order is the index contract: index 0 selects R.string.action_notify_fav_artist and
     * index 5 selects R.string.action_notify_not_complete_song, so reordering entries changes
     * which text an existing index selects.
     */
    private final static Integer[] actionMessages = {
            R.string.action_notify_fav_artist,
            R.string.action_notify_fav_album,
            R.string.action_notify_fav_playlist,
            R.string.action_notify_fav_genre,
            R.string.action_notify_most_played_not_recent,
            R.string.action_notify_not_complete_song,
    };

    private final static Integer[] morningMessages = {
            R.string.morning_notify_mess0,
            R.string.morning_notify_mess1,
            R.string.morning_notify_mess2,
    };

    private final static Integer[] afternoonMessages = {
            R.string.afternoon_notify_mess0,
            R.string.afternoon_notify_mess1,
            R.string.afternoon_notify_mess2,
    };

    private final static Integer[] eveningMessages = {
            R.string.evening_notify_mess0,
            R.string.evening_notify_mess1,
            R.string.evening_notify_mess2,
    };

    /**
     * There is no bounds check, so a pos outside 0–2 throws ArrayIndexOutOfBoundsException; the
     * Integer element is unboxed to int on return.
     */
    public final static int getMorningMessage(int pos) {
        return morningMessages[pos];
    }

    public final static int getAfternoonMessage(int pos) {
        return afternoonMessages[pos];
    }

    public final static int getEveningMessage(int pos) {
        return eveningMessages[pos];
    }

    public final static int getActionMessage(int pos) {
        return actionMessages[pos];
    }
}
