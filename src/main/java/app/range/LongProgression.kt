/*
 * Long progression that rejects a zero or Long.MIN_VALUE step, fixes first at start and last
 * through gg.c_2.d, and iterates with e_2.
 */
package app.range

import app.range.e_2

open class LongProgression(
    start: Long,
    endInclusive: Long,
    step: Long
) : Iterable<Long> {
    /**
     * Runs before the property initializers below, so last is never computed with an invalid step.
     */
    init {
        if (step == 0L) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Long.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }

    val first: Long = start
    val last: Long = gg.c_2.d(start, endInclusive, step)
    private val step: Long = step

    override fun iterator(): LongIterator = e_2(first, last, step)

    companion object
}
