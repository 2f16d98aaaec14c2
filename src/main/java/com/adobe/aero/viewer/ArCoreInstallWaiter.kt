package com.adobe.aero.viewer

import android.app.Activity
import com.google.ar.core.ArCoreApk
import timber.log.Timber

/** Asks for ARCore to be installed and calls back once it is. */
object ArCoreInstallWaiter {
    /**
     * Calls [onInstalled] when ARCore is installed. While an install is pending nothing is called:
     * the activity asks again from its next onResume, after the install screen returns.
     */
    fun await(activity: Activity, onInstalled: () -> Unit) {
        // Passing true lets ARCore show its install prompt. requestInstall throws when the device
        // is unsupported or the user declines.
        when (ArCoreApk.getInstance().requestInstall(activity, true)) {
            ArCoreApk.InstallStatus.INSTALLED -> onInstalled()
            ArCoreApk.InstallStatus.INSTALL_REQUESTED -> Timber.d("ARCore installation requested.")
        }
    }
}
