/*
 * Immutable time range between two longs, with value equality on both bounds.
 */
package com.obralix.music.ui.video.player;

final class Timed {

    private final long start;
    private final long end;

    public Timed(long start, long end) {
        this.start = start;
        this.end = end;
        // Checked after assignment: start equal to end is allowed and gives a zero-length range,
        // while start above end throws.
        if (start > end) {
            throw new RuntimeException("Sai gia\u0301 tri\u0323 " + start + " > " + end);
        }
    }

    public final long getEnd() {
        return this.end;
    }

    public final long getStart() {
        return this.start;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Timed)) {
            return false;
        } else {
            Timed timed = (Timed) other;
            if (this.start != timed.start) {
                return false;
            } else {
                return this.end == timed.end;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines both bounds as 31 * hash(start) + hash(end), matching the two fields equals
        // compares.
        int result = Long.hashCode(this.start);
        result = result * 31 + Long.hashCode(this.end);
        return result;
    }

    @Override
    public String toString() {
        return "Timed(start=" + this.start + ", end=" + this.end + ")";
    }
}
