/*
 * Returns a device id cached in private preferences. When none is stored, it hashes ANDROID_ID
 * with SHA-256, saves the hex digest and returns it.
 */
package app.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.NoSuchAlgorithmException

object DeviceIdProvider {

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        val preferences = context.applicationContext.getSharedPreferences(
            "Foundation",
            Context.MODE_PRIVATE
        )
        var deviceId = preferences.getString("DeviceId", null)
        if (deviceId.isNullOrBlank()) {
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // Neither 000000 fallback is stored, so a later call tries the lookup again.
            if (androidId.isNullOrBlank()) {
                deviceId = "000000"
            } else {
                try {
                    deviceId = DeviceInfo.hashKey(androidId, "SHA-256")
                    val sharedPreferences = preferences.edit()
                    sharedPreferences.putString("DeviceId", deviceId)
                    // apply() writes in the background; the value is returned without waiting for
                    // the write.
                    sharedPreferences.apply()
                } catch (exception: NoSuchAlgorithmException) {
                    return "000000"
                }
            }
        }
        return deviceId
    }
}
