/*
 * String resource ids of the boolean preference keys. Each field shares its name with its default
 * in BoolIds, so a preference's key and default are looked up under one name.
 */
package app;

import com.adobe.aero.R;

/**
 * Keys of the boolean preferences.
 */
public final class PrefKeyIds {
    public static final int analytics = R.string.pref_key_analytics;
    public static final int forceCoachmarks = R.string.pref_key_force_coachmarks;
    public static final int crashReporting = R.string.pref_key_crash_reporting;
    public static final int isFirstViewerLaunch = R.string.pref_key_is_first_viewer_launch;
    public static final int skipSignIn = R.string.pref_key_skip_sign_in;

    private PrefKeyIds() {
    }
}
