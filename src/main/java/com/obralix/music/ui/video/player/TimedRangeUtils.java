/*
 * Looks up the value stored for a point in time in a TreeMap keyed by Timed ranges.
 */
package com.obralix.music.ui.video.player;

import java.util.TreeMap;

import kotlin.Pair;

public final class TimedRangeUtils {

    public static final Pair<Timed, String> findTimedRange(TreeMap<Timed, Pair<Timed, String>> map, long time) {
        return lookupTimedRange(map, time);
    }

    private static final Pair<Timed, String> lookupTimedRange(TreeMap<Timed, Pair<Timed, String>> map, long time) {
        // TreeMap.get compares keys with the map's comparator, not equals, so whether a point key
        // matches a wider range depends on that comparator.
        return map.get(new Timed(time, time));
    }
}
