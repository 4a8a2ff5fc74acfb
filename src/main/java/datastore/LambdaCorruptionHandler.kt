package datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/**
 * This [CorruptionHandler] allows to inject an arbitrary lambda
 * to customize its behavior.
 *
 * @param T type of the operating data.
 */
class LambdaCorruptionHandler<T>(
    private val produceNewData: (CorruptionException) -> T
) : CorruptionHandler<T> {
    /**
     * Whatever the lambda returns stands in for the unreadable data, and any exception it throws
     * propagates.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T {
        return produceNewData.invoke(ex)
    }
}
