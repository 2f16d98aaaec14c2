/*
 * Parses a serialized preference map and rethrows protobuf format errors as CorruptionException,
 * so DataStore's corruption handling, such as a ReplaceFileCorruptionHandler, can respond to them.
 */
package app.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.InputStream

class PreferenceMapProto {

    companion object PreferenceMapParser {
        @Throws(CorruptionException::class)
        fun parseFrom(input: InputStream): PreferencesProto.PreferenceMap {
            return try {
                PreferencesProto.PreferenceMap.parseFrom(input)
            } catch (exception: InvalidProtocolBufferException) {
                throw CorruptionException("Unable to parse preferences proto.", exception)
            }
        }
    }
}
