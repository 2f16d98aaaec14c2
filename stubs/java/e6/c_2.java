/*
 * Stand-in for the deep-link service's client (not served here). A session started with D0(..)
 * .c(listener).d(uri).a() resolves the link it is given into params, as the service would: the
 * link itself as "~referring_link", "+clicked_branch_link" true when there is a link, and the
 * link's query parameters as further keys. A link that is not an absolute hierarchical URI gives
 * an error instead. The answer is posted to the main thread, like the service's callback.
 */
package e6;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class c_2 {
    private static final c_2 INSTANCE = new c_2();

    /** An error the service reports: a() is its code, b() its message. */
    public static final class Error {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int a() {
            return code;
        }

        public String b() {
            return message;
        }
    }

    /** Called once with the resolved params, or with an error. */
    public interface Listener {
        void onInitFinished(JSONObject params, Error error);
    }

    /** A session start being built. */
    public static final class Session {
        private Listener listener;
        private Uri uri;

        public Session c(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Session d(Uri uri) {
            this.uri = uri;
            return this;
        }

        public void a() {
            final Listener listener = this.listener;
            Uri link = uri;
            if (link == null && z_2.pendingLink != null) {
                link = Uri.parse(z_2.pendingLink);
            }
            z_2.pendingLink = null;
            final Uri resolved = link;
            new Handler(Looper.getMainLooper()).post(() -> resolve(resolved, listener));
        }
    }

    private c_2() {
    }

    /** Lets the next session start ignore the activity's own intent state; nothing to keep here. */
    public static void G(boolean bypass) {
    }

    public static c_2 N(Activity activity) {
        return INSTANCE;
    }

    /** The time the service may take to answer; the stand-in answers at once. */
    public void J0(int timeoutMillis) {
    }

    public static Session D0(Activity activity) {
        return new Session();
    }

    private static void resolve(Uri link, Listener listener) {
        if (listener == null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            if (link == null) {
                params.put(t_2.Clicked_Branch_Link.b(), false);
                listener.onInitFinished(params, null);
                return;
            }
            if (!link.isHierarchical() || link.getHost() == null) {
                listener.onInitFinished(null, new Error(-113, "Unable to resolve link: " + link));
                return;
            }
            params.put("~referring_link", link.toString());
            params.put(t_2.Clicked_Branch_Link.b(), true);
            String query = link.getEncodedQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int equals = pair.indexOf('=');
                    String name = Uri.decode(equals < 0 ? pair : pair.substring(0, equals));
                    params.put(name, equals < 0 ? "" : Uri.decode(pair.substring(equals + 1)));
                }
            }
            listener.onInitFinished(params, null);
        } catch (JSONException e) {
            listener.onInitFinished(null, new Error(-1, e.getMessage()));
        }
    }
}
