/*
 * Maps repeat mode numbers to icon and label resources and steps to the next mode.
 */
package com.obralix.music.ui.video;

import com.toh.mp3.music.player.R;

public final class RepeatModeHelper {
    public static final int getRepeatIcon(int repeatMode) {
        // Mode 1 is repeat-all, 2 is repeat-one, and any other value means off.
        if (repeatMode != 1) {
            return repeatMode != 2 ? R.drawable._ic_stop_w_current_end : R.drawable._ic_all_repeat_current;
        }
        return R.drawable._ic_all_repeat;
    }

    public static final int getRepeatLabel(int repeatMode) {
        if (repeatMode != 1) {
            return repeatMode != 2 ? R.string.status_repeat_off : R.string.status_repeat_one;
        }
        return R.string.status_repeat_all;
    }

    /**
     * Cycles 0 to 1 to 2 to 0; any other value restarts at 0.
     */
    public static final int nextRepeatMode(int current) {
        return current == 0 ? 1 : current == 1 ? 2 : 0;
    }
}
