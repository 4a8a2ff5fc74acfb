/*
 * Static entry points that each forward their arguments unchanged to the same-named method of
 * RangesInternal, which this class also extends; every result, including how ranges, steps and
 * clamping behave, comes from those methods.
 */
package app.range;

public final class RangeFunctions extends RangesInternal {
    public static final int maxOfInt(int a, int b) {
        return RangesInternal.maxOfInt(a, b);
    }

    public static final long maxOfLong(long a, long b) {
        return RangesInternal.maxOfLong(a, b);
    }

    public static final float maxOfFloat(float a, float b) {
        return RangesInternal.maxOfFloat(a, b);
    }

    public static final int minOfInt(int a, int b) {
        return RangesInternal.minOfInt(a, b);
    }

    public static final long minOfLong(long a, long b) {
        return RangesInternal.minOfLong(a, b);
    }

    public static final int coerceInInt(int value, int minimumValue, int maximumValue) {
        return RangesInternal.coerceInInt(value, minimumValue, maximumValue);
    }

    public static final long coerceInLong(long value, long minimumValue, long maximumValue) {
        return RangesInternal.coerceInLong(value, minimumValue, maximumValue);
    }

    /**
     * The range methods return IntStepRange, while intDownTo returns IntBoundedRange.
     */
    public static final IntStepRange intRangeTo(int from, int to) {
        return RangesInternal.intRangeTo(from, to);
    }

    public static final IntStepRange intRangeStep(IntStepRange range, int step) {
        return RangesInternal.intRangeStep(range, step);
    }

    public static final IntBoundedRange intDownTo(int from, int to) {
        return RangesInternal.intDownTo(from, to);
    }
}
