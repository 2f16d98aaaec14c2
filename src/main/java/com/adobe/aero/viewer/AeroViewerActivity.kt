/*
 * Hosts the AR viewer screen. It binds a native renderer to a SurfaceView and turns the load
 * states, dialogs and coachmarks sent by the native controllers into toolbar, menu and dialog
 * changes. It also runs the camera and location permission flows for those controllers. Native
 * callbacks arrive as Long pointers, which the activity keeps in fields, dialog result bundles or
 * the view model while the user answers, then hands back to the controllers. Order matters:
 * onCreate registers launchers and observers, onStart decides whether the launch intent is handled
 * now or after the install referrer answers, and onResume releases a mutex that holds back surface
 * readiness until the ARCore wait completes.
 */
package com.adobe.aero.viewer

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.adobe.aero.BaseActivity
import com.adobe.aero.R
import com.adobe.aero.common.coachmarks.Coachmark
import com.adobe.aero.common.coachmarks.CoachmarkConfig
import com.adobe.aero.common.coachmarks.CoachmarkHandler
import com.adobe.aero.common.coachmarks.ModeCoachmarkView
import com.adobe.aero.viewer.abuse.ReportAbuseActivity
import com.adobe.aero.viewer.jni.LoadExperienceViewController
import com.adobe.aero.viewer.jni.OverlayMessageController
import com.adobe.aero.viewer.jni.PreviewViewController
import com.adobe.aero.viewer.jni.TouchController
import com.adobe.aero.viewer.jni.ViewExperienceRouter
import com.adobe.aero.viewerlib.jni.JNIUtils
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import analytics.Analytics
import app.location.LocationUtils
import viewbinding.CoordinatorLayoutBinding
import dialog.MessageDialog
import dialog.MessageDialog.ButtonType
import dialog.MessageDialog.ClickAction
import dialog.MessageDialogBuilder
import fragment.clearFragment
import fragment.dispatchResult
import fragment.showFragment
import fragment.showMessageDialog
import instantapp.InstallPrompt
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import org.fmod.FMOD
import aero.ui.CoachmarkData
import aero.ui.DialogAction
import aero.ui.DialogData
import aero.ui.DialogType
import aero.ui.ExperienceFragment
import aero.ui.LoadState
import aero.ui.PlacementType
import app.pref.FlagPref

/**
 * Main activity for the viewer rendering flow.
 */
class AeroViewerActivity : BaseActivity() {

    /**
     * View binding for this class.
     */
    private lateinit var binding: CoordinatorLayoutBinding

    /**
     * Pointer to C++ callback for when the camera permission is granted.
     */
    private var cameraPermissionGrantedCallbackPtr: Long? = null

    /**
     * Pointer to C++ callback for when the location permission is granted.
     */
    private var locationPermissionGrantedCallbackPtr: Long? = null

    /**
     * Obtained through the viewModels delegate, so it outlives configuration changes. It handles
     * intents and keeps the DIRECTIONS, CANCEL and CONTINUE callback pointers that the dialog
     * result listeners read back.
     */
    private val viewModel: AeroViewerViewModel by viewModels()

    /**
     * Keep track of referrer client.
     */
    private var referrerClient: InstallReferrerClient? = null

    /**
     * Keep track of whether we are waiting for a referrer call to complete.
     * When presented with a non-null value, we must continue to wait for the referrer call to complete
     * before continuing to handle the sent intent.
     */
    private var waitingForReferrer: Boolean? = null

    /**
     * Activity result launcher for requesting camera permission.
     */
    private lateinit var requestCameraPermissionLauncher: ActivityResultLauncher<String>

    /**
     * Activity result launcher for requesting location permissions.
     */
    private lateinit var requestLocationPermissionLauncher: ActivityResultLauncher<Array<String>>

    /**
     * Starts locked, so surfaceCreated cannot tell the view model the surface is usable until
     * onResume's ARCore wait unlocks it. After that it stays usable, because withLock releases the
     * mutex again after each use.
     */
    internal val pendingARCoreInstallation = Mutex(locked = true)

    /**
     * Routes a native permission request three ways. If the permission is granted, it calls the
     * controller back through the pointer and clears the stored pointer. If it is not granted and
     * no rationale is needed, it launches the system request. Otherwise it shows the permission's
     * explanation dialog, carrying the pointer so that dialog's result listener can request again.
     */
    private fun checkPermissions(callbackPtr: Long, permission: AppPermission) {
        val hasPermission = ContextCompat.checkSelfPermission(
            this,
            permission.permission
        ) == PackageManager.PERMISSION_GRANTED
        // COARSE_LOCATION is kept out of the granted branch, so a granted coarse-only permission
        // falls through to the explanation dialog. A user who allowed only approximate location
        // therefore sees COARSE_LOCATION's explanationDialog, and the native callback does not
        // run.
        if (hasPermission && permission != AppPermission.COARSE_LOCATION) {
            when (permission) {
                AppPermission.CAMERA -> {
                    ViewExperienceRouter.onPermissionGranted(callbackPtr)
                    cameraPermissionGrantedCallbackPtr = null
                }
                AppPermission.FINE_LOCATION -> {
                    LoadExperienceViewController.onPermissionGranted(callbackPtr)
                    locationPermissionGrantedCallbackPtr = null
                    // Runs after the native callback, so the controller already knows the
                    // permission is granted when the location settings check starts.
                    LocationUtils.ensureLocationEnabled(this)
                }
                else -> throw IllegalStateException("Unhandled permission $permission")
            }
        } else if (!hasPermission && !shouldShowRequestPermissionRationale(permission.permission)) {
            requestPermission(callbackPtr, permission)
        } else {
            showDialog(
                DialogData(
                    type = permission.explanationDialog,
                    callbackPtrs = mapOf(DialogAction.PERMISSION_GRANTED to callbackPtr)
                )
            )
        }
    }

    /**
     * Connects to the install referrer service. When setup finishes, the intent is handled with
     * the referrer URL as its data if that URL starts with "exampleviewer", and unchanged
     * otherwise.
     */
    private fun checkReferrer() {
        Timber.d("Checking Google Play referrer information.")
        val client = InstallReferrerClient.newBuilder(this).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                Timber.d("onInstallReferrerSetupFinished: $responseCode")
                // Cleared before the intent is handled, so neither a later onStart nor saved state
                // keeps holding intent handling back.
                waitingForReferrer = false
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    val details = referrerClient?.installReferrer
                    val referrerUrl = details?.installReferrer
                    Timber.d("Received referral url: $referrerUrl")
                    if (referrerUrl?.startsWith("exampleviewer") == true) {
                        handleIntent(Uri.parse(referrerUrl))
                    } else {
                        handleIntent()
                    }
                } else {
                    // A failed setup still handles the intent, so the launch does not stay blocked
                    // on the referrer.
                    handleIntent()
                }

                // Don't listen to anything else anymore
                client.endConnection()
            }

            // No retry on disconnect, and waitingForReferrer keeps its current value.
            override fun onInstallReferrerServiceDisconnected() { }
        })
        // Stored so that onStart does not open a second connection and onDestroy can end this one.
        referrerClient = client
    }

    /**
     * Applies system-bar insets by hand, because onCreate turns off decor fitting. The app bar
     * gets the side and top insets, and the content layout gets all four.
     */
    private fun handleInsets() {
        // Captured once, before any insets arrive, so each inset pass adds to the layout's own
        // padding instead of piling up. With an original bottom of 16 and a bottom inset of 48,
        // the bottom is 64 on every pass. The top is never inset.
        val originalCameraPadding = Rect(
            binding.controlsLayout.paddingLeft,
            binding.controlsLayout.paddingTop,
            binding.controlsLayout.paddingRight,
            binding.controlsLayout.paddingBottom
        )

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _: View, windowInsets: WindowInsetsCompat ->
            val inset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // App bar
            binding.appBar.setPadding(
                inset.left,
                inset.top,
                inset.right,
                0
            )

            // Layout container
            binding.contentLayout.setPadding(
                inset.left,
                inset.top,
                inset.right,
                inset.bottom
            )

            // Scene prompt view
            binding.controlsLayout.setPadding(
                originalCameraPadding.left + inset.left,
                originalCameraPadding.top,
                originalCameraPadding.right + inset.right,
                originalCameraPadding.bottom + inset.bottom
            )

            // Don't propagate insets further.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * When a referrer URI is given, it replaces the activity intent's data. The view model then
     * acts on the activity's intent, which is otherwise the one delivered at launch or the last
     * one set by onNewIntent.
     */
    private fun handleIntent(uri: Uri? = null) {
        if (uri != null) {
            intent.data = uri
        }

        viewModel.handleIntent(intent, this)
    }

    private fun hideToolbar() {
        // Needs setSupportActionBar to have run first, which onCreate does just before its first
        // call here.
        supportActionBar!!.hide()
    }

    /**
     * Ties the native renderer to the SurfaceView lifecycle: it attaches on creation, resizes on
     * change and detaches on destroy. It also forwards touches to the native touch controller.
     */
    private fun initArSurfaceView() {
        val callback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                val surface = holder.surface
                RteViewer.attachSurface(surface)
                // Runs after the surface is attached. It suspends while pendingARCoreInstallation
                // is still locked, so the view model learns the surface is usable only after
                // onResume has unlocked the mutex.
                lifecycleScope.launch {
                    // Waits until no ARCore installation is pending
                    pendingARCoreInstallation.withLock {
                        viewModel.unlockSurfaceMutex()
                    }
                }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
                RteViewer.resize(width, height)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                RteViewer.detachSurface()
            }
        }
        binding.surface.holder.addCallback(callback)
        binding.surface.setOnTouchListener(TouchController.touchListener)
    }

    /**
     * The system back action always finishes the activity. The toolbar navigation button departs
     * from that only during anchor finding.
     */
    private fun initClickListeners() {
        // Setup default back button
        onBackPressedDispatcher.addCallback {
            finish()
        }

        // Back button
        binding.toolbar.setNavigationOnClickListener {
            // While an anchor is being found, back returns to the loading view and reopens the
            // experience dialog instead of leaving.
            if (LoadExperienceViewController.state.value == LoadState.ANCHOR_FIND) {
                showState(LoadState.LOADING_BODY)
                showDialog(DialogData(DialogType.EXPERIENCE_DIALOG))
            } else {
                onBackPressedDispatcher.onBackPressed()
            }
        }

        // Scene prompt placement button
        binding.image.setOnClickListener {
            binding.controlsLayout.visibility = View.GONE
            // The state observer registered in initControllerCallbacks then calls showState, which
            // dismisses coachmarks and updates the toolbar.
            LoadExperienceViewController.setState(LoadState.SCENE_PLACED)
        }

        binding.imageOverlay.setOnClickListener {
        }
    }

    /**
     * Must run from onCreate, because registerForActivityResult is only allowed before the
     * activity is started.
     */
    private fun initControllerCallbacks() {
        // Result listeners for the message dialogs
        MessageDialog.setResultListener("BRANCH_ERROR_DIALOG", this, supportFragmentManager) { _: Bundle, which: ButtonType?, _: Boolean ->
            if (which == ButtonType.PRIMARY) {
                handleIntent()
            }
        }

        // Reads back the pointer that showDialog put under CAMERA_PERMISSION_GRANTED_CALLBACK_PTR
        // and asks for the camera permission again.
        MessageDialog.setResultListener("CAMERA_PERMISSION_EXPLANATION_DIALOG", this, supportFragmentManager) { bundle: Bundle, which: ButtonType?, _: Boolean ->
            if (which == ButtonType.PRIMARY) {
                requestPermission(
                    bundle.getLong(CAMERA_PERMISSION_GRANTED_CALLBACK_PTR),
                    AppPermission.CAMERA
                )
            }
        }
        MessageDialog.setResultListener(
            "LOCATION_PERMISSION_EXPLANATION_DIALOG",
            this,
            supportFragmentManager
        ) { bundle: Bundle, which: ButtonType?, _: Boolean ->
            if (which == ButtonType.PRIMARY) {
                requestPermission(
                    bundle.getLong(LOCATION_PERMISSION_GRANTED_CALLBACK_PTR),
                    AppPermission.FINE_LOCATION
                )
            }
        }
        // The fine-upgrade explanation stores its pointer under the location key, so it requests
        // FINE_LOCATION just like the plain location explanation.
        MessageDialog.setResultListener(
            "LOCATION_FINE_UPGRADE_PERMISSION_EXPLANATION_DIALOG",
            this,
            supportFragmentManager
        ) { bundle: Bundle, which: ButtonType?, _: Boolean ->
            if (which == ButtonType.PRIMARY) {
                requestPermission(
                    bundle.getLong(LOCATION_PERMISSION_GRANTED_CALLBACK_PTR),
                    AppPermission.FINE_LOCATION
                )
            }
        }
        MessageDialog.setResultListener("DOWNLOAD_ERROR_DIALOG", this, supportFragmentManager) { bundle: Bundle, which: ButtonType?, _: Boolean ->
            if (which == ButtonType.PRIMARY) {
                // Hands back to the controller the RETRY pointer that was put in the bundle when
                // the dialog was shown.
                LoadExperienceViewController.retryLoadScene(
                    bundle.getLong(RETRY_POINTER_DIALOG_RESULT)
                )
            }
        }
        MessageDialog.setResultListener(
            "SHOW_OUT_OF_DISTANCE_ERROR_DIALOG",
            this,
            supportFragmentManager
        ) { _: Bundle, which: ButtonType?, cancelled: Boolean ->
            val action: DialogAction? = when {
                which == ButtonType.PRIMARY -> {
                    DialogAction.DIRECTIONS
                }

                which == ButtonType.SECONDARY || cancelled -> {
                    DialogAction.CANCEL
                }

                else -> {
                    null
                }
            }
            if (action != null) {
                // This pointer was saved in the view model when showDialog displayed the dialog;
                // it is not in the result bundle.
                val callbackPtr = viewModel.getCallbackPtr(action)
                JNIUtils.callNativeFunction(callbackPtr, "Directions: $action", false)
            }
        }

        // Initialize permission launches
        requestCameraPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted: Boolean ->
                onPermissionCallback(
                    granted,
                    AppPermission.CAMERA
                )
            }
        // Fine and coarse are requested together, and fine wins when granted. Coarse alone reports
        // COARSE_LOCATION, and checkPermissions answers that with an explanation dialog.
        requestLocationPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGrantedMap: Map<String, Boolean> ->
                if (isGrantedMap[AppPermission.FINE_LOCATION.permission] == true) {
                    onPermissionCallback(true, AppPermission.FINE_LOCATION)
                } else if (isGrantedMap[AppPermission.COARSE_LOCATION.permission] == true) {
                    onPermissionCallback(true, AppPermission.COARSE_LOCATION)
                } else {
                    // Still got a permission denied, don't know if it was coarse or fine.
                    // Fall back to fine.
                    onPermissionCallback(false, AppPermission.FINE_LOCATION)
                }
            }

        // Observe models
        viewModel.experience.observe(this) {
            // Each new experience value moves the UI back to the loading view.
            showState(LoadState.LOADING_BODY)
        }
        viewModel.branchEventStream.observe(this) { data: DialogData ->
            showDialog(
                data
            )
        }
        // Makes onCreateOptionsMenu run again, so the reset-anchor item follows the current anchor
        // type.
        PreviewViewController.anchorState.observe(this) {
            invalidateOptionsMenu()
        }

        // Observe controllers
        LoadExperienceViewController.state.observe(this) { state: LoadState -> showState(state) }
        ViewExperienceRouter.dialogStream.observe(this) { dialog: DialogData ->
            showDialog(
                dialog
            )
        }
        LoadExperienceViewController.dialogStream.observe(this) { dialog: DialogData ->
            // Download error dialogs are not shown from this stream.
            if (dialog.type != DialogType.DOWNLOAD_ERROR_DIALOG) {
                showDialog(dialog)
            }
        }
        OverlayMessageController.coachmarkStream.observe(this) { coachmark: CoachmarkData ->
            showCoachmark(
                coachmark
            )
        }
    }

    /**
     * A permanent denial shows the permission's denied dialog. Every other answer goes back
     * through checkPermissions with the pointer that requestPermission saved. A denial that can
     * still be explained therefore reopens the explanation dialog: rationale is true, so
     * checkPermissions reaches its last branch.
     */
    private fun onPermissionCallback(granted: Boolean, permission: AppPermission) {
        if (!granted && !shouldShowRequestPermissionRationale(permission.permission)) {
            // The permission can no longer be requested
            showDialog(DialogData(permission.deniedDialog))
        } else {
            // The permission was either granted or is not permanently denied, execute while taking the pointer from the permission
            checkPermissions(
                when (permission) {
                    AppPermission.CAMERA -> cameraPermissionGrantedCallbackPtr!!
                    AppPermission.FINE_LOCATION, AppPermission.COARSE_LOCATION -> locationPermissionGrantedCallbackPtr!!
                },
                permission
            )
        }
    }

    /**
     * Sends the experience title and its link on separate lines as plain text through the system
     * chooser.
     */
    private fun openShareSheet() {
        val data: ExperienceData? = viewModel.experience.value
        val shareText = "${data?.title}\n${data?.branchLink}"
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            shareText
        )
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, null))
    }

    /**
     * Saves the pointer first, because the launcher result only says granted or not.
     * onPermissionCallback reads the pointer back from these fields. A location request always
     * asks for both fine and coarse, whichever of the two was passed.
     */
    private fun requestPermission(callbackPtr: Long, permission: AppPermission) {
        // Save the pointer before launching the permission request
        when (permission) {
            AppPermission.CAMERA -> {
                cameraPermissionGrantedCallbackPtr = callbackPtr
                requestCameraPermissionLauncher.launch(permission.permission)
            }

            AppPermission.FINE_LOCATION, AppPermission.COARSE_LOCATION -> {
                locationPermissionGrantedCallbackPtr = callbackPtr
                requestLocationPermissionLauncher.launch(
                    arrayOf(
                        AppPermission.FINE_LOCATION.permission,
                        AppPermission.COARSE_LOCATION.permission
                    )
                )
            }
        }
    }

    /**
     * Replaces any visible coachmark with a custom text coachmark over the content layout that
     * touches do not dismiss.
     */
    private fun showCoachmark(data: CoachmarkData) {
        Timber.d("showCoachmark: ${data.message}")
        // A message starting with '@' has that '@' dropped.
        val message = if (data.message.startsWith("@")) {
            data.message.drop(1)
        } else {
            data.message
        }
        // The timeout is treated as seconds and turned into milliseconds below, so a timeout of 5
        // gives 5000. A missing timeout becomes -1 and is passed on as -1000.
        val duration = (data.timeout ?: -1).toLong()
        CoachmarkHandler.dismiss()
        CoachmarkHandler.show(
            CoachmarkConfig.Builder(Coachmark.CUSTOM_COACHMARK, this)
                .setParentView(
                    binding.contentLayout
                )
                .setDismissOnTouch(false)
                .setAutoDismissDelay(duration * 1000)
                .setCoachmarkHelper(
                    ModeCoachmarkView.TextHelper(
                        message
                    )
                )
                .build()
        )
    }

    /**
     * Turns a dialog request into UI or an action. Most types show a message dialog keyed by the
     * type's name, and the result listeners in initControllerCallbacks match on that key. The two
     * prompt types start the permission check directly. The out-of-distance and experience types
     * first store their callback pointers in the view model.
     */
    private fun showDialog(data: DialogData) {
        Timber.d("showDialog: ${data.type}")
        when (data.type) {
            // The PERMISSION_GRANTED pointer goes into the dialog's result bundle. That is how the
            // matching listener gets it back after the user taps the button.
            DialogType.CAMERA_PERMISSION_EXPLANATION_DIALOG, DialogType.LOCATION_PERMISSION_EXPLANATION_DIALOG, DialogType.LOCATION_FINE_UPGRADE_PERMISSION_EXPLANATION_DIALOG -> {
                val content: Int = when (data.type) {
                    DialogType.CAMERA_PERMISSION_EXPLANATION_DIALOG -> R.string.viewer_camera_permission_explanation_dialog_content
                    DialogType.LOCATION_PERMISSION_EXPLANATION_DIALOG -> R.string.viewer_location_permission_explanation_dialog_content
                    DialogType.LOCATION_FINE_UPGRADE_PERMISSION_EXPLANATION_DIALOG -> R.string.viewer_location_fine_upgrade_permission_explanation_dialog_content
                    else -> throw IllegalStateException("Unhandled dialog ${data.type}")
                }
                showMessageDialog(
                    data.type.name,
                    MessageDialogBuilder(this)
                        .setType(R.style.Spectrum_Dialog_Error)
                        .setTitleRes(R.string.viewer_permission_explanation_dialog_title)
                        .setContentRes(content)
                        .setButtonRes(
                            ButtonType.PRIMARY,
                            R.string.viewer_permission_explanation_dialog_ok,
                            ClickAction.DISMISS
                        )
                        .put(
                            if (data.type == DialogType.CAMERA_PERMISSION_EXPLANATION_DIALOG) CAMERA_PERMISSION_GRANTED_CALLBACK_PTR else LOCATION_PERMISSION_GRANTED_CALLBACK_PTR,
                            data.requireCallbackPtr(DialogAction.PERMISSION_GRANTED)
                        )
                )
            }

            DialogType.BRANCH_ERROR_DIALOG -> showMessageDialog(
                data.type.name,
                MessageDialogBuilder(this)
                    .setType(R.style.Spectrum_Dialog_Error)
                    .setTitleRes(R.string.viewer_branch_error_dialog_title)
                    .setContentRes(R.string.viewer_branch_error_dialog_content)
                    .setButtonRes(
                        ButtonType.PRIMARY,
                        -2147024837,
                        ClickAction.DISMISS
                    )
            )

            // onPermissionCallback shows these types after a denial for which no rationale is
            // offered any more.
            DialogType.CAMERA_PERMISSION_DENIED_DIALOG, DialogType.LOCATION_PERMISSION_DENIED_DIALOG -> showMessageDialog(
                data.type.name,
                MessageDialogBuilder(this)
                    .setType(R.style.Spectrum_Dialog_Error)
                    .setTitleRes(R.string.viewer_permission_explanation_dialog_title)
                    .setContentRes(if (data.type == DialogType.CAMERA_PERMISSION_DENIED_DIALOG) R.string.viewer_camera_permission_explanation_dialog_content else R.string.viewer_location_permission_explanation_dialog_content)
                    .setButtonRes(
                        ButtonType.PRIMARY,
                        R.string.viewer_permission_explanation_dialog_ok,
                        ClickAction.FINISH
                    )
            )

            DialogType.CAMERA_PERMISSION_PROMPT -> {
                checkPermissions(
                    data.requireCallbackPtr(
                        DialogAction.PERMISSION_GRANTED
                    ),
                    AppPermission.CAMERA
                )
            }

            // Marks the surface ready in the view model before asking for location.
            DialogType.LOCATION_PERMISSION_PROMPT -> {
                viewModel.setSurfaceReady(true)
                checkPermissions(
                    data.requireCallbackPtr(
                        DialogAction.PERMISSION_GRANTED
                    ),
                    AppPermission.FINE_LOCATION
                )
            }

            // The LoadExperienceViewController stream filters this type out, so it appears only
            // when another source sends it. Its RETRY pointer goes into the bundle that the
            // DOWNLOAD_ERROR_DIALOG listener reads.
            DialogType.DOWNLOAD_ERROR_DIALOG -> showMessageDialog(
                data.type.name,
                MessageDialogBuilder(this)
                    .setType(R.style.Spectrum_Dialog_Information)
                    .setTitleRes(R.string.viewer_branch_error_dialog_title)
                    .setContentRes(R.string.viewer_branch_error_dialog_content)
                    .setButtonRes(
                        ButtonType.PRIMARY,
                        -2147024837,
                        ClickAction.DISMISS
                    )
                    .setButtonRes(
                        ButtonType.SECONDARY,
                        -2147024885,
                        ClickAction.DISMISS
                    )
                    .put(
                        RETRY_POINTER_DIALOG_RESULT,
                        data.requireCallbackPtr(DialogAction.RETRY)
                    )
            )

            // These types share a placeholder dialog whose content is the type's name.
            DialogType.FAILED_TO_START_RENDER_DIALOG, DialogType.INCOMPATIBLE_ERROR_DIALOG, DialogType.LOAD_SCENE_ERROR_DIALOG, DialogType.OFFLINE_ERROR_DIALOG, DialogType.SCENE_NOT_READY_ERROR_DIALOG -> showMessageDialog(
                data.type.name,
                MessageDialogBuilder(this)
                    .setType(R.style.Spectrum_Dialog_Information)
                    .setTitle("Missing Dialog Implementation")
                    .setContent(data.type.name)
                    .setButton(
                        ButtonType.PRIMARY,
                        "Dismiss",
                        ClickAction.DISMISS
                    )
            )

            // Both pointers are stored before the dialog shows, so the result listener can find
            // them. A later show replaces both.
            DialogType.SHOW_OUT_OF_DISTANCE_ERROR_DIALOG -> {
                viewModel.setCallbackPtr(
                    DialogAction.DIRECTIONS,
                    data.requireCallbackPtr(DialogAction.DIRECTIONS)
                )
                viewModel.setCallbackPtr(
                    DialogAction.CANCEL,
                    data.requireCallbackPtr(DialogAction.CANCEL)
                )
                showMessageDialog(
                    data.type.name,
                    MessageDialogBuilder(this)
                        .setType(R.style.Spectrum_Dialog_Information)
                        .setTitleRes(R.string.viewer_out_of_distance_dialog_title)
                        .setContent(
                            getString(
                                -2147024846,
                                data.message
                            )
                        )
                        .setCancellable(true)
                        .setButtonRes(
                            ButtonType.PRIMARY,
                            R.string.viewer_out_of_distance_dialog_directions,
                            ClickAction.NONE
                        )
                        .setButtonRes(
                            ButtonType.SECONDARY,
                            -2147024885,
                            ClickAction.DISMISS
                        )
                )
            }

            // Uses the show dialog's key, the same one its result listener is registered under.
            DialogType.HIDE_OUT_OF_DISTANCE_ERROR_DIALOG -> dispatchResult(
                "SHOW_OUT_OF_DISTANCE_ERROR_DIALOG"
            )

            // "experience_fragment" is the same tag that showState clears on entering ANCHOR_FIND.
            DialogType.EXPERIENCE_DIALOG -> {
                showFragment(-2147221471, "experience_fragment", false) { ExperienceFragment() }
                viewModel.setCallbackPtr(
                    DialogAction.CONTINUE, data.getCallbackPtr(
                        DialogAction.CONTINUE
                    )
                )
            }
        }
    }

    /**
     * Only SCENE_PLACED, LOADING_BODY and ANCHOR_FIND change the UI; every other state is only
     * logged.
     */
    private fun showState(toState: LoadState) {
        Timber.d("showState: $toState")

        when (toState) {
            LoadState.SCENE_PLACED, LoadState.LOADING_BODY -> {
                CoachmarkHandler.dismiss()
                updateToolbar(toState)
            }

            LoadState.ANCHOR_FIND -> {
                clearFragment("experience_fragment")

                // A stored location pointer has not been cleared by a granted fine-location check,
                // so entering anchor finding asks again.
                locationPermissionGrantedCallbackPtr?.let { checkPermissions(it, AppPermission.FINE_LOCATION) }

                updateToolbar(LoadState.ANCHOR_FIND)
            }

            else -> Timber.w("Unimplemented view type: $toState")
        }
    }

    /**
     * Call this to update the Action Bar at the top of AeroViewerActivity.
     * This method will look at the `viewToShow` parameter to determine what ActionBar
     * to show.
     *
     * @param viewToShow The view that the ActionBar updated for.
     */
    private fun updateToolbar(viewToShow: LoadState?) {
        Timber.d("Update toolbar: $viewToShow")
        if (viewToShow == null) {
            Timber.d("Not updating toolbar. State is null.")
            return
        }
        when (viewToShow) {
            // AppCompat treats resource 0 as the theme's default up indicator, and the title is
            // cleared.
            LoadState.SCENE_PLACED -> {
                // Invalidate menu and show the app bar
                invalidateOptionsMenu()
                val actionBar = supportActionBar!!
                actionBar.show()
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(false)
                actionBar.setHomeAsUpIndicator(0)
                actionBar.title = null
                setToolbarColorBlackOnWhite(binding.appBar, binding.toolbar)
            }

            LoadState.LOADING_BODY -> {
                setToolbarColorBlackOnWhite(binding.appBar, binding.toolbar)
                hideToolbar()
            }

            // Adds the close icon, title and white-on-blue colors. Invalidating the menu drops its
            // items, because onCreateOptionsMenu inflates them only in SCENE_PLACED.
            LoadState.ANCHOR_FIND -> {
                invalidateOptionsMenu()
                val actionBar = supportActionBar!!
                actionBar.show()
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
                actionBar.setHomeAsUpIndicator(R.drawable.icon_close)
                supportActionBar?.title =
                    resources.getString(R.string.viewer_status_indicator_anchor_placement_title)
                setToolbarColorWhiteOnBlue(binding.appBar, binding.toolbar)
            }

            else -> {
                Timber.w("Unhandled toolbar state")
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        FMOD.init(this)

        // Draws behind the system bars. handleInsets adds back the padding each view needs.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Registers this activity for native code. onDestroy clears the registration only if no
        // newer viewer activity has replaced it.
        JNIUtils.setCurrentViewerActivity(this)
        // Restores the referrer wait across recreation. An absent key leaves the field null, which
        // onStart treats as undecided.
        if (bundle != null && bundle.containsKey(WAITING_FOR_REFERRER)) {
            waitingForReferrer = bundle.getBoolean(WAITING_FOR_REFERRER)
        }

        binding = CoordinatorLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must come before hideToolbar, which needs supportActionBar to be non-null.
        setSupportActionBar(binding.toolbar)
        hideToolbar()
        initControllerCallbacks()
        initClickListeners()
        initArSurfaceView()
        handleInsets()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        val state = LoadExperienceViewController.state.value
        if (state == LoadState.SCENE_PLACED) {
            menuInflater.inflate(R.menu.aero_viewer_menu, menu)
            // Workaround for menu icon visibility
            if (menu is MenuBuilder) {
                menu.setOptionalIconsVisible(true)
            }

            // The open-in-camera item is shown only when running as an instant app.
            if (!packageManager.isInstantApp) {
                menu.findItem(R.id.button_open_in_camera_item).isVisible = false
            }

            if (PreviewViewController.anchorState.value == PlacementType.IMAGE) {
                menu.findItem(R.id.button_reset_anchor_item).isVisible = false
            }
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // If the activity will be destroyed, release our renderer
        if (isFinishing) {
            RteViewer.release()
        }

        FMOD.close()
        // Ends a referrer connection that has not answered; a recreated activity that is still
        // waiting opens a new one in onStart.
        referrerClient?.endConnection()
        // Identity check, so a newer activity that registered itself meanwhile is left in place.
        if (JNIUtils.activity === this) {
            JNIUtils.setCurrentViewerActivity(null)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept for onStart, which handles the activity's intent.
        setIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.button_open_in_camera_item -> {
                val intent = Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setPackage(packageName)
                InstallPrompt.show(this, intent, 4, null)
            }

            R.id.button_share_item -> {
                openShareSheet()
            }

            R.id.button_report_abuse_item -> {
                viewModel.experience.value?.let { ReportAbuseActivity.launch(this, it) }
            }

            // The state is set before the router is told, so the UI switches to anchor finding
            // first.
            R.id.button_reset_anchor_item -> {
                LoadExperienceViewController.setState(LoadState.ANCHOR_FIND)
                ViewExperienceRouter.didTapResetAnchor()
            }

            R.id.button_restart_item -> {
                ViewExperienceRouter.didTapRestart()
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Once the wait calls back, the mutex is unlocked. The isLocked check avoids a second
        // unlock on later resumes, which Mutex would reject with an exception.
        ArCoreInstallWaiter.await(this) {
            if (pendingARCoreInstallation.isLocked) {
                pendingARCoreInstallation.unlock()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val waiting = waitingForReferrer
        // Only a decided value is saved, so a missing key still means undecided after restore.
        if (waiting != null) {
            outState.putBoolean(WAITING_FOR_REFERRER, waiting)
        }
    }

    /**
     * On the first launch, an instant app sets waiting to true and a regular install handles the
     * intent at once. After that, every start whose waiting flag is not true handles the
     * activity's intent again, including any set by onNewIntent.
     */
    override fun onStart() {
        super.onStart()
        val firstLaunch = FlagPref.IS_FIRST_VIEWER_LAUNCH
        // On the very first launch of an instant app, intent handling is put off until the
        // referrer answers, also across restarts. Every other case handles the intent right away.
        if (waitingForReferrer == null && firstLaunch.isEnabled()) {
            if (packageManager.isInstantApp) {
                // If this is an instant app, wait until we receive referral information
                waitingForReferrer = true
            } else {
                waitingForReferrer = false
                handleIntent()
            }
            // Clearing the flag makes the first-launch branch run at most once.
            firstLaunch.setEnabled(false)
        } else if (waitingForReferrer != true) {
            waitingForReferrer = false
            handleIntent()
        }

        // Also covers a recreated activity restored with true, whose new instance has no client
        // yet.
        if (referrerClient == null && waitingForReferrer == true) {
            Analytics.enabled = true
            checkReferrer()
        }
    }

    /**
     * Declared as native; its body comes from a loaded native library.
     */
    external fun init()

    /**
     * Keys for dialog result bundles and for saved instance state.
     */
    companion object {
        private const val CAMERA_PERMISSION_GRANTED_CALLBACK_PTR = "camera_permission_granted_callback_ptr"
        private const val LOCATION_PERMISSION_GRANTED_CALLBACK_PTR = "location_permission_granted_callback_ptr"
        private const val RETRY_POINTER_DIALOG_RESULT = "retry_pointer_dialog_result"
        private const val WAITING_FOR_REFERRER = "waiting_for_referrer"
    }
}
