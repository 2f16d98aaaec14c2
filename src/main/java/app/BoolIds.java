/*
 * Boolean preference defaults as resource ids. Each field shares its name with the matching key in
 * PrefKeyIds. The class holds only constants and cannot be instantiated.
 */
package app;

import com.adobe.aero.R;

/**
 * Default values of the boolean preferences.
 */
public final class BoolIds {
    public static final int analytics = R.bool.pref_default_analytics;
    public static final int forceCoachmarks = R.bool.pref_default_force_coachmarks;
    public static final int crashReporting = R.bool.pref_default_crash_reporting;
    public static final int isFirstViewerLaunch = R.bool.pref_default_is_first_viewer_launch;
    public static final int skipSignIn = R.bool.pref_default_skip_sign_in;

    private BoolIds() {
    }
}
