/*
 * Gathers device facts for analytics: formatted timestamps, a model name, a hex digest, the active
 * network's IPv4 address and a user agent string. Each getter reads the platform afresh on every
 * access. No state is kept besides the compiled IPv4 pattern.
 */
package app.analytics

import android.net.ConnectivityManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.App
import timber.log.Timber
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object DeviceInfo {
    /**
     * Accepts four dot-separated octets, each 0 to 255; IPv6 host strings with colons never match.
     */
    private val IPV4_PATTERN =
        Pattern.compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$")

    private fun isIpv4(ipAddress: String): Boolean =
        IPV4_PATTERN.matcher(ipAddress).matches()

    val timestamp: String
        get() {
            // Locale.UK keeps the digits and format independent of the device locale.
            val timestamp = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                    Locale.UK
            ).format(Date())
            // The 23-character date-time plus a five-character offset such as +0530 gives 28
            // characters; cutting at 26 and inserting a colon turns the offset into +05:30.
            val frontPart = timestamp.substring(0, 26)
            val backPart = timestamp.substring(26)
            return "$frontPart:$backPart"
        }

    val isoTimestamp: String
        get() {
            val timestamp = SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                    Locale.UK
            ).format(Date())
            val frontPart = timestamp.substring(0, 26)
            val backPart = timestamp.substring(26)
            return "$frontPart:$backPart"
        }

    val deviceModel: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // Case-sensitive prefix test: manufacturer Acme with model Acme X1 gives Acme X1, and
            // with model X1 also gives Acme X1.
            return if (model.startsWith(manufacturer)) {
                model
            } else manufacturer + " " + model
        }

    @Throws(NoSuchAlgorithmException::class)
    fun hashKey(original: String, algorithm: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        // toByteArray encodes as UTF-8; SHA-256 yields 32 bytes, so the result has 64 hex
        // characters.
        val digestBytes = digest.digest(original.toByteArray())
        val hexBuilder = StringBuilder()
        for (digestByte in digestBytes) {
            // Offset by 0x100 so every byte yields three hex digits, then drop the leading one
            val hex = ((digestByte.toInt() and 0xff) + 0x100).toString(16)
            // For byte -1 this is 0x1ff, giving ff; for byte 5 it is 0x105, giving 05.
            hexBuilder.append(hex.substring(1))
        }
        return hexBuilder.toString()
    }

    val ipAddress: String?
        get() {
            var address: String? = null
            val connectivityManager = ContextCompat.getSystemService(
                App.app(),
                ConnectivityManager::class.java
            )
            // Returns null when there is no connectivity manager or no active network, and logs
            // that case.
            val activity = connectivityManager?.activeNetwork
            if (connectivityManager != null && activity != null) {
                val linkProperties =
                        connectivityManager.getLinkProperties(activity)
                if (linkProperties?.linkAddresses != null) {
                    // Takes the first link address whose host string is IPv4, so an IPv6-only link
                    // gives null.
                    val ipV4Address = linkProperties.linkAddresses
                            .find { it.address.hostAddress?.let { host -> isIpv4(host) } == true }
                    if (ipV4Address != null && ipV4Address.address != null) {
                        address = ipV4Address.address.hostAddress
                    }
                }
            } else {
                Timber.wtf("No Internet Connection")
            }
            return address
        }

    fun getUserAgent(applicationName: String, versionCode: Int): String? {
        // Returns null only for an empty application name; otherwise the fields are joined as
        // name(versionCode;manufacturer;model;Android;release).
        if (TextUtils.isEmpty(applicationName)) {
            return null
        }
        val userAgent = StringBuilder()
        userAgent.append(applicationName)
        userAgent.append("(")
        userAgent.append(versionCode)
        userAgent.append(";")
        val manufacturer = Build.MANUFACTURER
        userAgent.append(manufacturer)
        userAgent.append(";")
        val model = Build.MODEL
        userAgent.append(model)
        userAgent.append(";")
        userAgent.append("Android")
        userAgent.append(";")
        val version = Build.VERSION.RELEASE
        userAgent.append(version)
        userAgent.append(")")
        return userAgent.toString()
    }
}
