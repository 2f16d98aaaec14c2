/*
 * Sealed generic base; its private constructor admits only nested subclasses.
 */
package app.base

sealed class SealedBase<T> private constructor() {
}
