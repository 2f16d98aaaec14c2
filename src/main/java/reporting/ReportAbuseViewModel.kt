/*
 * Turns a report into a JSON POST to the URL held by SettingsManager and awaits it through
 * HttpRequests on the view model's scope. The outcome is published on state as Submitted. Success
 * means the awaited result is a ListenableWorker success.
 */
package reporting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ListenableWorker
import app.location.HttpRequests
import com.adobe.aero.viewerlib.settings.SettingsManager
import config.SettingKey
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/** Sends abuse reports to the endpoint the report_abuse_url setting names. */
class ReportAbuseViewModel : ViewModel() {

    /**
     * Writable only inside this class; observers get the read-only state.
     */
    private val mutableState = MutableLiveData<ReportAbuseState>()
    val state: LiveData<ReportAbuseState> = mutableState

    /** Posts the report once and publishes [ReportAbuseState.Submitted] with the outcome. */
    fun submitReport(
        documentId: String,
        documentUrl: String,
        abuseReasonId: String,
        description: String,
        reporterName: String,
        reporterEmail: String
    ) {
        // Field names are those the endpoint receives. Values go in as given, empty strings
        // included.
        val body = JSONObject()
            .put("document_id", documentId)
            .put("document_url", documentUrl)
            .put("reason", abuseReasonId)
            .put("description", description)
            .put("reporter_name", reporterName)
            .put("reporter_email", reporterEmail)
            .toString()
            .toRequestBody("application/json".toMediaType())
        // The URL is read on each call, so a changed setting applies to the next report.
        val request = Request.Builder()
            .url(SettingsManager.requireValue(SettingKey.SETTING_REPORT_ABUSE_URL))
            .post(body)
            .build()
        // Runs on viewModelScope, which is cancelled when the view model is cleared.
        viewModelScope.launch {
            val result = HttpRequests.awaitResponse(request, { _, response ->
                response.use {
                    if (!it.isSuccessful) throw IOException("Report refused: ${it.code}")
                }
            })
            // One state per submission, set on the scope's main dispatcher.
            mutableState.value = ReportAbuseState.Submitted(result is ListenableWorker.Result.Success)
        }
    }
}
