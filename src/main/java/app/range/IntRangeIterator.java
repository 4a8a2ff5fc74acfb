/*
 * Walks ints from first toward last, upward for a positive step and downward otherwise, ending
 * when a value equals last exactly, so last must be first plus whole steps.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    private final int end;
    private final int step;
    private boolean nextAvailable;
    private int nextValue;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean z = true;
        if (step > 0) {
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

    public int nextInt() {
        int value = this.nextValue;
        // Example: 1, 7, step 3 yields 1, 4, 7, then throws; an empty range throws on the first
        // call.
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
