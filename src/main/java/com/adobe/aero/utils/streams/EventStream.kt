package com.adobe.aero.utils.streams

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * Event stream to avoid single events issues with multi listeners
 */
interface EventStream<out T> {

    /**
     * Add a new listener on the stream
     *
     * @param owner is the lifecycle owner to automatically bind the listener
     * @param observer is the function called when the event is fired
     */
    fun observe(owner: LifecycleOwner, observer: Observer<@UnsafeVariance T>)

}
