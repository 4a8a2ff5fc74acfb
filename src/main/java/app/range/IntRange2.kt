/*
 * Inclusive integer range whose emptiness, equality, hashing, membership and text form all compare
 * a() against c(). Any two empty ranges are equal and hash to -1.
 */
package app.range

import app.range.a_2

class IntRange2(start: Int, endInclusive: Int) : a_2(start, endInclusive, 1) {
    val start: Int?
        get() = a()

    val endInclusive: Int?
        get() = c()

    override fun isEmpty(): Boolean = a() > c()

    override fun equals(other: Any?): Boolean =
        other is IntRange2 && (isEmpty() && other.isEmpty() ||
                a() == other.a() && c() == other.c())

    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * a() + c()

    fun contains(int: Int): Boolean {
        return a() <= int && int <= c()
    }
    override fun toString(): String = "${a()}..${c()}"


    companion object {
        fun getEmpty(): IntRange2 = EMPTY
        /**
         * 1 > 0, so isEmpty() is true for this shared instance returned by getEmpty().
         */
        private val EMPTY = IntRange2(1, 0)
    }
}
