package app.base

import androidx.datastore.core.CorruptionException

/**
 * Decides what a store reads when its file cannot be parsed. By default the corruption error is
 * passed on to the reader.
 */
interface CorruptionHandler<T> {
    /**
     * Rethrowing makes the read fail; override this to return a replacement value instead.
     */
    suspend fun handleCorruption(e: CorruptionException): T = throw e
}
