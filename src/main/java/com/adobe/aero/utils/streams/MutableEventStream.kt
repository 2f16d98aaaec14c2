package com.adobe.aero.utils.streams

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * Mutable event stream to avoid single events issues with multi listeners
 */
open class MutableEventStream<T : Any> : EventStream<T> {

    private val handler = Handler.createAsync(Looper.getMainLooper())
    /**
     * UNSET marks that no value is waiting, which lets setValue post only one dispatch for a burst
     * of values.
     */
    private var pendingValue: Any? = UNSET
    private var activeCount = 0
    private val observers = mutableMapOf<Observer<T>, ObserverWrapper<T>>()

    /**
     * Add a new listener on the stream
     *
     * @param owner is the lifecycle owner to automatically bind the listener
     * @param observer is the function called when the event is fired
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        if (owner.lifecycle.currentState === Lifecycle.State.DESTROYED) {
            return
        }
        val wrapper = LifecycleBoundObserver(owner, observer)
        // Both the map and the lifecycle registration are guarded; the lifecycle is only touched
        // when a new wrapper was stored.
        synchronized(observers) {
            val existing = observers.putIfAbsent(observer, wrapper)
            // Re-adding the same observer with the same owner is a no-op; with another owner it
            // throws IllegalArgumentException.
            require(!(existing != null && !existing.isAttachedTo(owner))) {
                "Cannot add the same observer with different lifecycles"
            }
            if (existing != null) {
                return
            }
        }
        owner.lifecycle.addObserver(wrapper)
    }

    /**
     * Emit a new state to all the observers
     * @param value Value emitted for Observer
     */
    open fun dispatch(value: T) {
        synchronized(observers) {
            // Observers whose owner is below STARTED are skipped and never receive this value
            // later. A copy is walked, so an observer may add or remove observers meanwhile.
            for ((key, observerWrapper) in observers.toMap()) {
                if (observerWrapper.isActive) {
                    observerWrapper.observer.onChanged(value)
                }
            }
        }
    }

    /**
     * Called when the listener becomes active.
     *
     * See [MutableEventStream.onInactive] to detect
     * when there are no more active observers
     */
    protected open fun onActive() {}

    /**
     * Called when the listener becomes inactive
     *
     * See [MutableEventStream.onActive] to detect
     * when there are new active obsevers
     */
    protected open fun onInactive() {}

    /**
     * Set a new value to the stream
     *
     * @param value Value emitted for Observer
     */
    open fun setValue(value: T) {
        // Values set before the posted dispatch runs overwrite each other; only the latest reaches
        // observers. For example, setValue(1) then setValue(2) on one main-thread pass delivers
        // only 2.
        val firstTime: Boolean
        synchronized(this) {
            firstTime = pendingValue === UNSET
            pendingValue = value
        }
        if (!firstTime) {
            return
        }
        handler.post {
           dispatchPending()
        }
    }

    private fun dispatchPending() {
        synchronized(this) {
            @Suppress("UNCHECKED_CAST")
            val value = pendingValue as? T
            // If the value is still UNSET, the cast yields null and nothing is dispatched.
            if (value != null) {
                dispatch(value)
                // Reset after dispatch so the next setValue posts a new dispatch.
                pendingValue = UNSET
            }
        }
    }

    /**
     * Remove the observer from the list
     *
     * @param observer Force deregister for a listener
     */
    open fun removeObserver(observer: Observer<T>) {
        synchronized(observers) {
            // The wrapper is unregistered from its lifecycle and marked inactive, so activeCount
            // and onInactive stay consistent.
            observers.remove(observer)?.apply {
                detach()
                activeStateChanged(false)
            }
        }
    }

    private inner class LifecycleBoundObserver constructor(
        private val owner: LifecycleOwner,
        override val observer: Observer<T>
    ) : LifecycleEventObserver, ObserverWrapper<T> {

        private var active = false

        override val isActive: Boolean
            get() = active

        override fun detach() {
            owner.lifecycle.removeObserver(this)
        }

        override fun isAttachedTo(owner: LifecycleOwner): Boolean {
            return this.owner === owner
        }

        override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event
        ) {
            // A destroyed owner removes its observer, so wrappers do not outlive their lifecycle.
            if (owner.lifecycle.currentState === Lifecycle.State.DESTROYED) {
                removeObserver(observer)
                return
            }
            activeStateChanged(isAtLeastStarted)
        }

        override fun activeStateChanged(newActive: Boolean) {
            // Repeated lifecycle events with the same state change nothing, keeping activeCount
            // balanced.
            if (newActive === active) {
                return
            }
            active = newActive
            // activeCount is shared by all wrappers: onActive fires on 0 to 1 and onInactive on 1
            // to 0.
            val wasInactive = activeCount == 0
            activeCount += if (active) 1 else -1
            if (wasInactive && active) {
                onActive()
            }
            if (activeCount == 0 && !active) {
                onInactive()
            }
        }

        val isAtLeastStarted: Boolean
            get() = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    private interface ObserverWrapper<T> {
        val isActive: Boolean
        val observer: Observer<T>
        fun detach()
        fun isAttachedTo(owner: LifecycleOwner): Boolean
        fun activeStateChanged(newActive: Boolean)
    }

    companion object {
        /**
         * A private sentinel, so no value passed to setValue can be mistaken for "no pending
         * value".
         */
        private val UNSET = Any()
    }

}
