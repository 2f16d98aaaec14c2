/*
 * Wraps Play location services and the platform Geocoder in callback-style helpers that use the
 * application context from App.app(). requestCurrentLocation checks runtime permissions and starts
 * high-accuracy updates with the shared locationRequest. It hands the first fix to the caller and
 * then unregisters itself. requestPlaceName turns coordinates into a comma-separated place name,
 * using the listener Geocoder API on newer Android and a blocking lookup on a background scope
 * otherwise; both paths end in formatAddress. ensureLocationEnabled checks device settings against
 * the same locationRequest and, when the problem can be resolved, shows the system dialog from the
 * given activity.
 */
package app.location

import android.Manifest
import android.app.Activity
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import androidx.core.content.ContextCompat
import app.App
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

object LocationUtils {

    /**
     * With SupervisorJob, one failed lookup does not cancel the scope or later launches. The scope
     * is never cancelled here, so it lives as long as the process.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Created on first use rather than when the object initializes, so App.app() is only read once
     * a location call is made.
     */
    private val fusedClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(App.app())
    }

    private val locationRequest: LocationRequest by lazy {
        // Requests high accuracy every 1000 ms. Waiting for an accurate location can delay the
        // first result.
        LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 1000)
            .setWaitForAccurateLocation(true)
            .build()
    }

    private fun formatAddress(addresses: MutableList<Address>?, callback: (name: String) -> Unit) {
        // Only the first address is used, and null fields are dropped. An address with only
        // locality and countryCode set gives those two joined by ", ". A null or empty list, or an
        // address with all four fields null, ends in an empty name.
        val name = addresses?.firstOrNull()?.let { a ->
            listOfNotNull(a.featureName, a.locality, a.adminArea, a.countryCode).joinToString(", ")
        }
        Timber.d("Received location name: $name")
        callback(name ?: "")
    }

    private fun resolveSettingsError(activity: Activity, e: Exception) {
        Timber.d("Location services are not enabled.")
        // Only resolvable errors can open the system dialog. Any other failure is logged above and
        // then dropped.
        if (e is ResolvableApiException) {
            try {
                // Request code 5 is what the activity receives with the dialog's outcome.
                e.startResolutionForResult(activity, 5)
            } catch (e: IntentSender.SendIntentException) {
                Timber.e(e)
            }
        }
    }

    fun requestCurrentLocation(callback: (location: Location) -> Unit) {
        Timber.d("Requesting current location.")

        val context = App.app()

        val hasFine = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val hasCoarse = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Either permission is enough. With neither, the callback is never invoked.
        if (!hasFine && !hasCoarse) {
            Timber.w("Location permission not granted. Can't request current location.")
        } else {
            val locationCallback = object : LocationCallback() {
                // Prevents a second delivery if another result arrives before
                // removeLocationUpdates takes effect.
                private val isCallbackCalled = AtomicBoolean(false)

                override fun onLocationAvailability(availability: LocationAvailability) {
                    Timber.d("onLocationAvailability: $availability")
                }

                override fun onLocationResult(result: LocationResult) {
                    Timber.d("onLocationResult: $result")
                    // A result without a lastLocation leaves updates running until one with a fix
                    // arrives.
                    result.lastLocation?.let { location ->
                        Timber.d("Last location: $location")
                        if (!isCallbackCalled.getAndSet(true)) callback(location)
                        fusedClient.removeLocationUpdates(this)
                    }
                }
            }
            // Ignore warning. Permissions to the loc. service are checked above
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, null)
        }
    }

    fun requestPlaceName(latitude: Double, longitude: Double, callback: (name: String) -> Unit) {
        Timber.d("Requesting location name at latitude=$latitude, longitude=$longitude")
        // TIRAMISU is API 33, the level that added the asynchronous GeocodeListener overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val listener = object : Geocoder.GeocodeListener {
                override fun onGeocode(addresses: MutableList<Address>) = formatAddress(addresses, callback)
                // A failed lookup answers with no name, as an empty result does.
                override fun onError(errorMessage: String?) = formatAddress(null, callback)
            }
            // maxResults is 1 because formatAddress reads only the first address.
            Geocoder(App.app()).getFromLocation(latitude, longitude, 1, listener)
        } else {
            // Below API 33 the lookup blocks, so it runs on the IO scope. The callback is then
            // invoked on that background thread.
            scope.launch {
                @Suppress("deprecation") // This method is called from background thread
                val addresses = try {
                    Geocoder(App.app()).getFromLocation(latitude, longitude, 1)
                } catch (e: IOException) {
                    // A failed lookup answers with no name, as an empty result does.
                    Timber.e(e)
                    null
                }
                formatAddress(addresses, callback)
            }
        }
    }

    fun ensureLocationEnabled(activity: Activity) {
        Timber.d("Checking that location services are enabled.")

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val client = LocationServices.getSettingsClient(activity)
        // The check runs asynchronously, so this method returns before either listener fires.
        val task = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener { Timber.d("Location services are enabled.") }
        // A failure means the current device settings do not satisfy locationRequest.
        task.addOnFailureListener { e -> resolveSettingsError(activity, e) }
    }

}
