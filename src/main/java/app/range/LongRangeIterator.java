/*
 * Long version of the int range iterator: it counts up for a positive step and down otherwise, and
 * ends only when a value equals last exactly, so last must be first plus whole steps.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongRangeIterator extends LongIterator {
    private final long end;
    private final long step;
    private boolean nextAvailable;
    private long nextValue;

    public LongRangeIterator(long first, long last, long step) {
        this.step = step;
        this.end = last;
        boolean z = true;
        if (this.step > 0) {
            if (first > last) {
                z = false;
            }
        } else if (first < last) {
            z = false;
        }
        this.nextAvailable = z;
        this.nextValue = !this.nextAvailable ? last : first;
    }

    public boolean hasNext() {
        return this.nextAvailable;
    }

    public long nextLong() {
        long value = this.nextValue;
        // Example: 10, 4, step -3 yields 10, 7, 4, then throws; an empty range throws at once.
        if (value == this.end) {
            if (this.nextAvailable) {
                this.nextAvailable = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.nextValue = value + this.step;
        }
        return value;
    }
}
