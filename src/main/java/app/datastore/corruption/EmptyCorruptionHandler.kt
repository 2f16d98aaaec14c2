/*
 * Declares a generic corruption handler with no body, so all of its behavior comes from
 * CorruptionHandler.
 */
package app.datastore.corruption

import app.base.CorruptionHandler

class EmptyCorruptionHandler<T> : CorruptionHandler<T>
