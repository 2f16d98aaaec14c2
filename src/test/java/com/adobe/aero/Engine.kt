package com.adobe.aero

/** Calls the app the way the engine does over JNI, private @JvmStatic entry points included. */
object Engine {
    fun call(target: Class<*>, name: String, vararg args: Any?) {
        // single throws if no declared method, or more than one, has this name and arity.
        val method = target.declaredMethods.single { it.name == name && it.parameterCount == args.size }
        method.isAccessible = true
        method.invoke(null, *args)
        Hosts.idle()
    }
}
