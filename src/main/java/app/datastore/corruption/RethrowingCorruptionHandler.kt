package app.datastore.corruption

import androidx.datastore.core.CorruptionException
import app.base.CorruptionHandler

/**
 * Corruption handler that rethrows any corruption errors up the chain.
 */
class RethrowingCorruptionHandler<T> : CorruptionHandler<T> {
    /**
     * Never recovers: the corruption error reaches whoever reads or writes the store.
     */
    override suspend fun handleCorruption(e: CorruptionException): T = throw e
}
