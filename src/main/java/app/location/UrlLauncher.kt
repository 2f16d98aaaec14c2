package app.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object UrlLauncher {
    /** Opens the URL in whatever app views it; from a non-activity context in a new task. */
    fun open(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) {
            // Starting an activity from a non-activity context without this flag throws
            // AndroidRuntimeException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
