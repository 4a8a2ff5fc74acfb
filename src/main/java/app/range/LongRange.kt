/*
 * Step-1 Long range on LongProgression that adds membership, emptiness, equality treating all
 * empty ranges as equal, and a hash folding each 64-bit bound into 32 bits.
 */
package app.range

public class LongRange constructor(start: Long, endInclusive: Long) : LongProgression(start, endInclusive, 1) {


    public fun contains(value: Long): Boolean = first <= value && value <= last

    public fun isEmpty(): Boolean = first > last

    public override fun equals(other: Any?): Boolean =
        other is LongRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    public override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt()

    public override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Long. */
        private val EMPTY: LongRange = LongRange(1, 0)
    }
}
