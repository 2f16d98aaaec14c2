package app.datastore

import android.content.Context
import androidx.datastore.dataStoreFile
import java.io.File

/**
 * Helper for getting the preferences [File] for a [Context] and preference name.
 */
fun Context.getPreferencesFile(name: String) = dataStoreFile("$name.preferences_pb")
