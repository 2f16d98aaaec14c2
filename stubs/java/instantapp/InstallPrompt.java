/*
 * Stand-in for the instant-app install prompt (not served here). Robolectric runs the full app,
 * never an instant app, so there is no store to prompt and the request goes nowhere.
 */
package instantapp;

import android.app.Activity;
import android.content.Intent;

public final class InstallPrompt {
    private InstallPrompt() {
    }

    public static void show(Activity activity, Intent postInstallIntent, int requestCode, String referrer) {
    }
}
