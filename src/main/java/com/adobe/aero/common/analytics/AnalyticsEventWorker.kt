/*
 * Queues analytics events as JSON lines in a cache file and uploads them later from a
 * network-constrained WorkManager job. enqueueAnalyticsEvent appends a line and schedules unique
 * work with KEEP, so any request that is already pending absorbs the new events. doWork splits the
 * file into batches of up to 100 lines and posts each batch. After a successful post, it rewrites
 * the file without that batch's lines. A single companion Mutex guards both the append and the
 * whole upload, so no event is written while the file is being rewritten. configure must run
 * before any upload, because apiKey is lateinit and reading it earlier throws.
 */
package com.adobe.aero.common.analytics

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.App
import app.location.AppCacheDirs
import app.location.HttpRequests
import app.location.createFileWithParents
import app.pref.FlagPref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Handles asynchronous event uploads.
 */
class AnalyticsEventWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    companion object {
        private var useProduction = false
        private lateinit var apiKey: String

        private val mutex = Mutex()
        private val savedEventsFile = File(
            AppCacheDirs.getCacheDirectory(App.app()),
            "saved_events.txt"
        )
        private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

        /**
         * The append and the scheduling run on the IO scope, so the caller returns at once.
         * SupervisorJob keeps one failed launch from cancelling the others.
         */
        fun enqueueAnalyticsEvent(eventObject: JSONObject) {
            scope.launch {
                mutex.withLock {
                    savedEventsFile.createFileWithParents().appendText(eventObject.toString() + System.lineSeparator())
                }

                val workName = AnalyticsEventWorker::class.java.simpleName

                Timber.i("Creating WorkManager request for \"$workName\", requireConnection=true")
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val workRequest =
                    OneTimeWorkRequestBuilder<AnalyticsEventWorker>()
                        .addTag(workName)
                        .setConstraints(constraints)
                        .build()

                WorkManager.getInstance(App.app())
                    .enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, workRequest)
            }
        }

        fun configure(useProduction: Boolean, apiKey: String) {
            this.useProduction = useProduction
            this.apiKey = apiKey
        }
    }


    /**
     * Sends queued events to a remote server in batches of 100. Only removes events from the queue
     * if the corresponding request in the batch was successful. Removes the events file if it cannot
     * be read. Writes retained events to a new file and replaces the event file when complete.
     */
    override suspend fun doWork(): Result {
        // When analytics are off, the job reports success without reading the file, so the queued
        // events stay for a later run.
        if (!FlagPref.ANALYTICS.isEnabled()) {
            Timber.i("Analytics are disabled. Returning.")
            return Result.success()
        }

        return mutex.withLock {
            for (batch in readSavedBatches()) {
                // readSavedBatches always appends its final batch, which is empty when the file is
                // empty or its line count is a multiple of 100, and empty batches are skipped
                // here.
                if (batch.length() == 0) {
                    continue
                }
                val eventsObject = JSONObject()
                try {
                    eventsObject.put("events", batch)
                } catch (e: JSONException) {
                    Timber.e(e)
                }

                val request = buildRequest(eventsObject)

                val result = HttpRequests.awaitResponse(request, { _, response ->
                    // A refused batch fails the request, so the loop stops there and retries.
                    check(response.isSuccessful) { "Ingest refused the batch: ${response.code}" }
                    retainUnsentEvents(response, batch)
                }) ?: Result.failure()

                // Any outcome other than Result.Success makes the whole job retry, including a
                // null from awaitResponse. Batches already sent were removed from the file, so the
                // retry resends only what remains.
                if (result !is Result.Success) {
                    return Result.retry()
                }
            }

            Result.success()
        }
    }


    /**
     * For example, 250 non-blank lines give batches of 100, 100 and 50, and an empty file gives
     * one empty batch.
     */
    private fun readSavedBatches(): List<JSONArray> {
        val batches: MutableList<JSONArray> = mutableListOf()
        var currentBatch = JSONArray()
        var readError = false

        savedEventsFile.createFileWithParents().forEachLine { line ->
            if (line.isNotBlank()) {
                if (currentBatch.length() >= 100) {
                    Timber.d("Encountered batch size limit of 100")
                    batches.add(currentBatch)
                    currentBatch = JSONArray()
                }
                try {
                    currentBatch.put(JSONObject(line))
                } catch (e: JSONException) {
                    Timber.e(e)
                    readError = true
                }
            }
        }

        // Add the last batch even if it is not full.
        batches.add(currentBatch)

        // Lines that fail to parse are left out of the batches, and the whole file is deleted
        // after reading.
        if (readError) {
            Timber.w("Cache file appears to be corrupt. Deleting.")
            savedEventsFile.delete()
        }

        return batches
    }


    private fun buildRequest(eventsObject: JSONObject): Request {
        val mediaType = "application/json".toMediaType()
        val requestBody = eventsObject.toString().toRequestBody(mediaType)
        val url = if(useProduction) {
            "https://analytics.example/ingest"
        } else {
            "https://analytics-stage.example/ingest"
        }

        // apiKey is sent both as the API key header and as the client id header.
        return Request.Builder()
            .post(requestBody)
            .url(url)
            .addHeader("Content-Encoding", "gzip")
            .addHeader("x-api-key", apiKey)
            .addHeader("x-ims-clientid", apiKey)
            .addHeader("Authorization", "Bearer null")
            .build()
    }


    private fun retainUnsentEvents(response: Response, batch: JSONArray) {
        if (response.isSuccessful) {
            val tempFile = AppCacheDirs.createTempFileIn(App.app(), "saved_events.txt")

            var lineNumber = 0
            savedEventsFile.createFileWithParents().forEachLine { line ->
                if (line.isNotBlank()) {
                    lineNumber++
                    // Ignore events in the current batch.
                    if (lineNumber > batch.length()) {
                        tempFile.appendText(line + System.lineSeparator())
                    }
                }
            }

            tempFile.renameTo(savedEventsFile)
        }
    }
}
