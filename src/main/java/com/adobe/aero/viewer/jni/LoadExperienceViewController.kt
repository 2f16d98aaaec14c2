/*
 * Connects native scene loading to the UI. Dialog requests go out as DialogData events on
 * dialogStream, and load progress is published as LoadState through the state LiveData. Location
 * and place-name lookups are passed to LocationUtils, and the results go back to native through
 * external functions that take the caller's handle. The thumbnail URL is shared state:
 * showFinishedDownloadingScene sets it, showLoadingBody clears it, and getThumbnailUrl reads it.
 * Every state change assigns LiveData.value, which must happen on the main thread.
 */
package com.adobe.aero.viewer.jni

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.location.LocationUtils
import aero.ui.DialogAction
import aero.ui.DialogData
import aero.ui.DialogType
import aero.ui.LoadState
import com.adobe.aero.utils.streams.EventStream
import com.adobe.aero.utils.streams.MutableEventStream
import timber.log.Timber

object LoadExperienceViewController {
    /**
     * Only this object emits dialogs; callers see the same instance through the read-only
     * EventStream type.
     */
    private val mutableDialogStream = MutableEventStream<DialogData>()
    val dialogStream: EventStream<DialogData> = mutableDialogStream

    /**
     * Load progress is kept as LiveData, so an observer that becomes active still receives the
     * latest LoadState, not only later changes.
     */
    private val mutableState = MutableLiveData<LoadState>()
    val state: LiveData<LoadState> = mutableState

    /**
     * Set when a scene finishes downloading and cleared when loading a body starts; null before
     * the first download.
     */
    private var thumbnailUrl: String? = null


    @JvmStatic
    fun getCurrentLocation(currentLocationCallbackPtr: Long) {
        Timber.d("Requesting current location.")
        // The callback handle is passed back unchanged with the fix, and bearing is widened to
        // Double to match the native signature.
        LocationUtils.requestCurrentLocation { location ->
            nativeGetCurrentLocation(currentLocationCallbackPtr, location.latitude, location.longitude, location.bearing.toDouble(), location.altitude)
        }
    }

    @JvmStatic
    fun getPlaceNameForWorldCoordinates(
        placeNameCallbackPtr: Long,
        latitude: Double,
        longitude: Double,
        bearing: Double,
        altitude: Double
    ) {
        Timber.d("Requesting location name at latitude=$latitude, longitude=$longitude")
        LocationUtils.requestPlaceName(latitude, longitude) { placeName ->
            nativeGetPlaceNameForWorldCoordinates(placeNameCallbackPtr, placeName)
        }
    }

    @JvmStatic
    private fun hideAnchorUI() {
        // Hiding the anchor UI is expressed only as moving the load state to SCENE_PLACED.
        mutableState.value = LoadState.SCENE_PLACED
    }

    @JvmStatic
    fun hideOutOfDistanceErrorDialog() {
        // Hiding goes through the same stream as showing, as a dialog event of its own type.
        mutableDialogStream.setValue(DialogData(DialogType.HIDE_OUT_OF_DISTANCE_ERROR_DIALOG))
    }

    @JvmStatic
    fun showDownloadErrorDialog(retryPtr: Long) {
        // The retry handle travels in the action map under RETRY; it is stored here, not invoked.
        mutableDialogStream.setValue(
            DialogData(DialogType.DOWNLOAD_ERROR_DIALOG, mapOf(DialogAction.RETRY to retryPtr)))
    }

    @JvmStatic
    fun showExperienceDialog(continuePtr: Long) {
        mutableDialogStream.setValue(
            DialogData(DialogType.EXPERIENCE_DIALOG, mapOf(DialogAction.CONTINUE to continuePtr)))
    }

    @JvmStatic
    fun showFailedToStartRendererDialog(message: String?) {
        // The message may be null and is passed by name, so the action map keeps its default.
        mutableDialogStream.setValue(
            DialogData(DialogType.FAILED_TO_START_RENDER_DIALOG, message = message))
    }

    @JvmStatic
    fun showFinishedDownloadingScene(thumbnailUrl: String?) {
        Timber.i("showFinishedDownloadingScene: thumbnail=$thumbnailUrl")
        // The URL is stored before the state change because LiveData delivers setValue
        // synchronously to active observers, which may read getThumbnailUrl right away.
        this.thumbnailUrl = thumbnailUrl
        setState(LoadState.FINISHED_DOWNLOADING_SCENE)
    }

    external fun retryLoadScene(loadNewSceneCallbackPtr: Long)

    @JvmStatic
    fun showIncompatibleErrorDialog() {
        mutableDialogStream.setValue(DialogData(DialogType.INCOMPATIBLE_ERROR_DIALOG))
    }

    @JvmStatic
    fun showLoadSceneErrorDialog() {
        mutableDialogStream.setValue(DialogData(DialogType.LOAD_SCENE_ERROR_DIALOG))
    }

    @JvmStatic
    private fun showLocationPrompts(locationPermissionPtr: Long) {
        mutableDialogStream.setValue(
            DialogData(
                DialogType.LOCATION_PERMISSION_PROMPT,
                mapOf(DialogAction.PERMISSION_GRANTED to locationPermissionPtr)
            ))
    }

    @JvmStatic
    fun showLoadingBody() {
        // Cleared first so a new load never reports the previous scene's thumbnail.
        thumbnailUrl = null
        setState(LoadState.LOADING_BODY)
    }

    @JvmStatic
    fun showLoadingCompletedBody(success: Boolean) {
        Timber.i("showLoadingCompletedBody: success=$success")
        // For example, success=false gives LOADING_COMPLETED_FAILURE.
        setState(if (success) LoadState.LOADING_COMPLETED_SUCCESS else LoadState.LOADING_COMPLETED_FAILURE)
    }

    @JvmStatic
    fun showOfflineErrorDialog() {
        mutableDialogStream.setValue(DialogData(DialogType.OFFLINE_ERROR_DIALOG))
    }

    /**
     * Shows the out of distance error dialog with the given location name
     * @param destinationName the name of the location to be shown to the user
     */
    @JvmStatic
    fun showOutOfDistanceErrorDialog(
        destinationName: String,
        directionPtr: Long,
        cancelPtr: Long
    ) {
        // The directions and cancel handles go under separate keys, so either action's handle can
        // be looked up on its own.
        mutableDialogStream.setValue(DialogData(
            DialogType.SHOW_OUT_OF_DISTANCE_ERROR_DIALOG,
            mapOf(
                DialogAction.DIRECTIONS to directionPtr,
                DialogAction.CANCEL to cancelPtr
            ),
            destinationName
        ))
    }

    @JvmStatic
    fun showPreparingSceneBody() {
        setState(LoadState.PREPARING_BODY)
    }

    @JvmStatic
    fun showSceneNotReadyErrorDialog() {
        mutableDialogStream.setValue(DialogData(DialogType.SCENE_NOT_READY_ERROR_DIALOG))
    }

    external fun onPermissionGranted(permissionPtr: Long)

    private external fun nativeGetCurrentLocation(
        currentLocationCallback: Long,
        latitude: Double,
        longitude: Double,
        bearing: Double,
        altitude: Double
    )

    private external fun nativeGetPlaceNameForWorldCoordinates(
        locationNameCallback: Long,
        placeName: String
    )

    /**
     * Returns the URL from the latest showFinishedDownloadingScene, or null after showLoadingBody
     * or before any download.
     */
    fun getThumbnailUrl(): String? {
        return thumbnailUrl
    }

    /**
     * Every state change in this object goes through here except hideAnchorUI, which assigns the
     * value directly.
     */
    fun setState(viewState: LoadState) {
        mutableState.value = viewState
    }
}
