package com.adobe.aero.viewerlib.jni

import android.app.Activity
import app.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import app.location.UrlLauncher

/**
 * Provides miscellaneous functions to assist with JNI integration.
 */
object JNIUtils {

    // The current viewer activity
    @JvmStatic
    var activity: Activity? = null
        /**
         * Only setCurrentViewerActivity assigns this, so outside callers can read the activity but
         * never replace it.
         */
        private set

    // Launch coroutines on the UI thread.
    private val uiThreadScope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * Get a resource identifier at runtime by reading the named field of the given class.
     */
    @JvmStatic
    fun getResourceIdentifier(resourceName: String?, resourceClass: Class<*>): Int {
        try {
            val idField = resourceClass.getDeclaredField(resourceName)
            // The field is static, so the object passed to getInt is ignored; a missing or non-int
            // field lands in the catch.
            return idField.getInt(idField)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // -1 is the sentinel for a failed lookup, including a null or unknown resource name.
        return -1
    }

    /**
     * Opens a Url.
     */
    @JvmStatic
    fun openUrl(url: String) {
        Timber.d("openUrl: $url")

        // Fall back to Application context if needed
        val context = this.activity ?: App.app()
        UrlLauncher.open(context, url)
    }

    /**
     * Runs the native function on the UI thread.
     */
    @JvmStatic
    fun runOnUiThread(funcPtr: Long) {
        // The supervisor-free Job means one failed native callback cancels this scope and every
        // later launch on it.
        uiThreadScope.launch {
            callFuncNative(funcPtr, true)
        }
    }

    /**
     * Calls native function
     * @pointer the pointer to the native function
     * @tag the tag name associated with the callback
     * @runOnUi true will run on UI thread
     */
    fun callNativeFunction(pointer: Long?, tag: String, runOnUi: Boolean = true) {
        Timber.d("Calling native function for: $tag")

        // A null pointer is only logged; the native side is never called with it.
        when(pointer) {
            // Bail out if no pointer
            null -> Timber.w("Missing pointer for: $tag")

            else -> callFuncNative(pointer, runOnUi)
        }
    }

    /**
     * Native method that will launch the callback
     */
    private external fun callFuncNative(funcPtr: Long, runOnUI: Boolean)

    /**
     * Sets the current viewer activity; null when it is destroyed
     */
    fun setCurrentViewerActivity(activity: Activity?) {
        this.activity = activity
    }
}
