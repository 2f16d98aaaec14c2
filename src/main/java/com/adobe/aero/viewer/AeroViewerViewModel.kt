/*
 * Turns a launch intent into an ExperienceData, publishes it through experience, and hands it to
 * RteViewer once the surface mutex is released. handleIntent sends file URIs to
 * handleSideloadedFile, links on one fixed host to handleArLink, and everything else to
 * requestBranchLink. handleArLink downloads a page, pulls an embedded link out of it and feeds
 * that link into requestBranchLink. Failures are reported as BRANCH_ERROR_DIALOG events on
 * branchEventStream. surfaceMutex starts locked, so queued loadExperience calls wait in
 * viewModelScope until unlockSurfaceMutex runs.
 */
package com.adobe.aero.viewer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Html
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.adobe.aero.utils.streams.EventStream
import com.adobe.aero.utils.streams.MutableEventStream
import aero.ui.DialogAction
import aero.ui.DialogData
import aero.ui.DialogType
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import app.location.HttpRequests
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class AeroViewerViewModel : ViewModel() {

    /**
     * Holds the experience to view. It is populated from a Branch link or a sideloaded file
     * and stays null until then.
     */
    private val mutableExperience = MutableLiveData<ExperienceData>()
    /**
     * handleIntent reads this value to decide whether later intents are ignored.
     */
    val experience: LiveData<ExperienceData> = mutableExperience

    /**
     * Every failure path in link handling sends BRANCH_ERROR_DIALOG here, except a link error with
     * code -118.
     */
    private val branchEvents = MutableEventStream<DialogData>()
    // Dialog events emitted by this view model
    val branchEventStream: EventStream<DialogData> = branchEvents

    // Whether the rendering surface is ready; null until it is first set.
    private val mutableSurfaceReady = MutableLiveData<Boolean?>(null)
    val surfaceReady: LiveData<Boolean?> = mutableSurfaceReady

    // Ensure we only process one unique Branch launch at a time
    private val handlingBranch = AtomicBoolean(false)

    // Starts locked; experiences are loaded only once it has been unlocked.
    private val surfaceMutex = Mutex(true)

    /**
     * Keys are DialogAction names, so each action holds at most one pointer. A stored null and a
     * missing key both read back as null.
     */
    private val callbackPtrs = mutableMapOf<String, Long?>()

    fun handleIntent(intent: Intent, activity: AppCompatActivity) {
        // Once an experience is set, every later intent is dropped, so only the first successful
        // load counts for the life of this view model.
        if (experience.value != null) {
            Timber.d("Ignoring Branch request. Value has been populated.")
            return // we already have our value, nothing to do
        }

        val data = intent.data
        // The file scheme is checked first. A null data falls through to requestBranchLink with a
        // null uri.
        if (data != null && data.scheme == "file") {
            Timber.d("Processing a sideloaded file: $data")
            handleSideloadedFile(data.toFile())
        } else if (data != null && data.host == "ar.adobe.com") {
            Timber.d("Processing an ar.adobe.com link: $data")
            handleArLink(WeakReference(activity), intent, data)
        } else {
            Timber.d("Processing a Branch link: $data")
            requestBranchLink(activity, intent, data)
        }
    }

    fun getCallbackPtr(callbackType: DialogAction): Long? {
        return callbackPtrs[callbackType.name]
    }

    fun setCallbackPtr(callbackType: DialogAction, callbackPtr: Long?) {
        // Records the native callback pointer for the given callback type.
        callbackPtrs[callbackType.name] = callbackPtr
    }

    fun setSurfaceReady(value: Boolean) {
        mutableSurfaceReady.value = value
    }

    /**
     * Unlocks the surface mutex if it is locked.
     */
    fun unlockSurfaceMutex() {
        // Mutex.unlock throws IllegalStateException on an unlocked mutex, so the check lets this
        // be called repeatedly. After the first unlock, queued blocks run one at a time and later
        // blocks run without waiting.
        if (surfaceMutex.isLocked) surfaceMutex.unlock()
    }


    /**
     * Downloads the page at [uri], reads the Branch link from its meta_qrurl content
     * and processes that link as a Branch link.
     */
    private fun handleArLink(activity: WeakReference<AppCompatActivity>, intent: Intent, uri: Uri) {
        e6.c_2.G(true)
        // A network failure, or any exception thrown while extracting the link, ends in the error
        // dialog.
        HttpRequests.enqueue(uri, object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e, "onFailure")
                branchEvents.setValue(DialogData(DialogType.BRANCH_ERROR_DIALOG))
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body: String? = response.body?.string()
                    // the html body starting at the branch link
                    val qrUrlHtml = body?.substringAfter("meta_qrurl\" content=\"")

                    // the branch link within the html body
                    val branchUrlHtml = qrUrlHtml?.substringBefore("\"")
                    // decode the HTML of the branch link to obtain a parsable link
                    val branchUrlSpanned = Html.fromHtml(branchUrlHtml, Html.FROM_HTML_MODE_LEGACY)
                    val branchUri = Uri.parse(branchUrlSpanned.toString())

                    // The activity is held weakly, so this pending request does not keep a
                    // finished activity alive. If the activity is gone, the extracted link is
                    // silently dropped.
                    activity.get()?.let { appCompatActivity ->
                        appCompatActivity.lifecycleScope.launch {
                            Timber.d("Processing Branch uri from html: $branchUri")
                            e6.z_2.B(appCompatActivity).k0(branchUri.toString())
                            requestBranchLink(appCompatActivity, intent, branchUri)
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e, "onResponse")
                    branchEvents.setValue(DialogData(DialogType.BRANCH_ERROR_DIALOG))
                }
            }
        })
    }

    @Throws(JSONException::class)
    private fun handleBranchParams(params: JSONObject) {
        // getBoolean throws JSONException when the key is missing. requestBranchLink catches it
        // and shows the error dialog.
        if (!params.getBoolean(e6.t_2.Clicked_Branch_Link.b())) {
            Timber.w("Missing Branch link: $params")
            branchEvents.setValue(DialogData(DialogType.BRANCH_ERROR_DIALOG))
            return
        }
        // The experience is published at once, but rendering waits on the surface mutex.
        parseExperience(params).let { experience ->
            applyBranchData(experience)
            runWithSurfaceMutex {
                RteViewer.loadExperience(experience)
            }
        }
    }

    @Throws(JSONException::class)
    private fun parseExperience(params: JSONObject): ExperienceData {
        // The referring link is the only required field. Every other field falls back to an empty
        // string.
        val branchLink = params.getStringOrEmpty("~referring_link")
        if (branchLink.isEmpty()) {
            throw JSONException("Missing referring_link")
        }

        // Keeps the last path segment of aero_cp_url, so a path of /a/b/doc7 gives doc7. With no
        // slash, lastIndexOf returns -1 and the whole path is kept. A malformed URI or null path
        // gives an empty string.
        val docId = try {
            URI(params.getStringOrEmpty("aero_cp_url")).path.let {
                it.substring(it.lastIndexOf('/') + 1)
            }
        } catch (ignore: Exception) {
            ""
        }

        return ExperienceData(
            title = params.getStringOrEmpty("\$og_title"),
            description = params.getStringOrEmpty("aero_author"),
            thumbnailLink = params.getStringOrEmpty("\$og_image_url"),
            branchLink = branchLink,
            apiLink = params.getStringOrEmpty("aero_pub_url"),
            cpLink = params.getStringOrEmpty("community_platform_public_link"),
            documentId = docId,
        )
    }

    /**
     * Sets ar experience metadata (typically aquired from branch intent).
     */
    private fun applyBranchData(data: ExperienceData) {
        Timber.d(
            "setting branch data:\n" +
                "apiLink: ${data.apiLink}\n" +
                "branchLink: ${data.branchLink}\n" +
                "cpLink: ${data.cpLink}\n" +
                "documentId: ${data.documentId}\n" +
                "thumbnailLink: ${data.thumbnailLink}\n" +
                "title: ${data.title}\n" +
                "description: ${data.description}"
        )
        mutableExperience.value = data
    }

    private fun requestBranchLink(activity: Activity, intent: Intent, uri: Uri?) {
        // Queue a request only if one is not pending.
        if (handlingBranch.getAndSet(true)) {
            Timber.d("Ignoring Branch request. Prior request is pending.")
            return
        }
        intent.putExtra("branch_force_new_session", true)
        e6.c_2.N(activity).J0(10000)
        e6.c_2.D0(activity)
            .c { params, error ->
                if (error != null) {
                    Timber.e("${error.javaClass.simpleName}[${error.a()}]:${error.b()}")
                    // error -118 shows no error dialog
                    if (error.a() != -118) {
                        branchEvents.setValue(DialogData(DialogType.BRANCH_ERROR_DIALOG))
                    }
                } else if (params == null) {
                    Timber.w("Missing referring params.")
                    branchEvents.setValue(DialogData(DialogType.BRANCH_ERROR_DIALOG))
                } else {
                    Timber.d("Branch params received: $params")
                    try {
                        handleBranchParams(params)
                    } catch (e: JSONException) {
                        Timber.w(e, "Branch data corrupted")
                        branchEvents.setValue(DialogData(DialogType.BRANCH_ERROR_DIALOG))
                    }
                }
                // This runs after each handled outcome, so the next intent can start a new
                // request.
                handlingBranch.set(false)
            }
            .d(uri)
            .a()
    }

    private fun handleSideloadedFile(file: File) {
        // A sideloaded experience carries only localFile, which makes RteViewer.loadExperience use
        // the file path.
        ExperienceData(localFile = file).let {
            mutableExperience.value = it
            runWithSurfaceMutex {
                RteViewer.loadExperience(it)
            }
        }
    }

    private fun runWithSurfaceMutex(block: () -> Unit) {
        // Each block gets its own coroutine, and withLock runs them one at a time. All of them
        // wait while the mutex stays locked from construction until unlockSurfaceMutex. Pending
        // blocks are cancelled when viewModelScope is cleared.
        viewModelScope.launch {
            surfaceMutex.withLock { block() }
        }
    }

    @Throws(JSONException::class)
    private fun JSONObject.getStringOrEmpty(key: String): String {
        // The has check means a missing key gives an empty string instead of a JSONException.
        return if (has(key)) getString(key) else ""
    }
}
