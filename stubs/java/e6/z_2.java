/*
 * Stand-in for the deep-link service's per-activity session handle (not served here). k0 hands a
 * link to the service; the stand-in keeps the last one so the next session start can resolve it.
 */
package e6;

import android.app.Activity;

public final class z_2 {
    static volatile String pendingLink;

    private z_2() {
    }

    public static z_2 B(Activity activity) {
        return new z_2();
    }

    /** Hands the service a link to open in the next session. */
    public void k0(String link) {
        pendingLink = link;
    }
}
