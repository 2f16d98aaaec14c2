package logging

import timber.log.Timber

/**
 * The app's log, written through Timber. The short names (d, i, w, e, a) and the long ones
 * (debug, info, warn, error, log) write at the same levels.
 */
object Logger {
    val instance: Logger
        get() = this

    fun d(message: String) = Timber.d(message)

    fun d(throwable: Throwable) = Timber.d(throwable)

    fun i(message: String) = Timber.i(message)

    fun w(message: String) = Timber.w(message)

    fun w(throwable: Throwable, message: String) = Timber.w(throwable, message)

    fun e(message: String) = Timber.e(message)

    fun e(throwable: Throwable, message: String) = Timber.e(throwable, message)

    fun a(message: String) = Timber.wtf(message)

    fun debug(message: String) = d(message)

    fun info(message: String) = i(message)

    fun warn(message: String) = w(message)

    fun warn(throwable: Throwable, message: String) = w(throwable, message)

    fun error(throwable: Throwable) = Timber.e(throwable)

    fun error(throwable: Throwable, message: String) = e(throwable, message)

    fun log(message: String) = i(message)
}
