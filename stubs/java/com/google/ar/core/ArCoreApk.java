/*
 * Stand-in for ARCore's install API (not served here). The device here is Robolectric's, which
 * has no store to install from, so ARCore is reported as installed.
 */
package com.google.ar.core;

import android.app.Activity;

public final class ArCoreApk {
    public enum InstallStatus {
        INSTALLED,
        INSTALL_REQUESTED
    }

    private static final ArCoreApk INSTANCE = new ArCoreApk();

    private ArCoreApk() {
    }

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall) {
        // Always INSTALLED here; real ARCore may request installation or throw.
        return InstallStatus.INSTALLED;
    }
}
