package storage.events;

import android.content.Context;

/**
 * Names the event store of a context.
 */
final class ViewTarget {
    private ViewTarget() {
    }

    /** The store name of the context's package, e.g. "com.example.events". */
    static String fromContext(Context context) {
        // Depends only on the package name, so the store name stays the same from one run to the
        // next.
        return context.getPackageName() + ".events";
    }
}
