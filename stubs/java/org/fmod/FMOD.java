/*
 * Stand-in for FMOD's Android glue (not served here). The activity starts and stops it around
 * its life; there is no audio device to open, so both calls do nothing.
 */
package org.fmod;

import android.content.Context;

public final class FMOD {
    private FMOD() {
    }

    public static void init(Context context) {
    }

    public static void close() {
    }
}
