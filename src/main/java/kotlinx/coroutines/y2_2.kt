package kotlinx.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

// Context element added to a dispatch; d is read back once the dispatch call returns.
internal class y2_2 : AbstractCoroutineContextElement(a_2) {
    /**
     * Starts false and is only read after the dispatch call in a() returns.
     */
    @JvmField
    var d = false

    /**
     * The companion is the key, so context[a_2] finds this element.
     */
    companion object a_2 : CoroutineContext.Key<y2_2>
}
