/*
 * Tests the report-abuse flow: the reasons list, the form's input checks, and the POST sent when a
 * filled form is submitted. Before each test an HTTP server starts on a free localhost port, and
 * its /report-abuse URL is written to a temporary properties file named by the engine.settings
 * system property. After each test the property is cleared and the server shut down. The form
 * opens with a SPAM reason plus a document id and link in its extras. The responses queued on the
 * server decide whether submitting finishes the form or shows a retryable error.
 */
package com.adobe.aero.viewer.abuse

import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.url.AppUrl
import com.adobe.aero.Hosts
import com.adobe.aero.LocalServers
import com.adobe.aero.R
import androidx.appcompat.app.AppCompatActivity
import com.adobe.aero.viewer.ExperienceData
import com.adobe.spectrum.spectrumtextfield.SpectrumTextField
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import reporting.ReportAbuseReason
import toast.IdRes

@RunWith(RobolectricTestRunner::class)
class ReportAbuseTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: MockWebServer

    @Before
    fun pointTheEndpointAtALocalServer() {
        server = LocalServers.http()
        // The file also carries an api_key, and the URL comes from server.url so it includes the
        // free port that was picked.
        val settings = File.createTempFile("engine-settings", ".properties")
        settings.writeText("api_key=k\nreport_abuse_url=${server.url("/report-abuse")}\n")
        System.setProperty("engine.settings", settings.path)
    }

    @After
    fun stopServer() {
        // Clearing the property stops later tests from reading a URL whose server has gone.
        System.clearProperty("engine.settings")
        server.shutdown()
    }

    private fun openForm() = Robolectric.buildActivity(
        ReportAbuseFormActivity::class.java,
        Intent(app, ReportAbuseFormActivity::class.java)
            .putExtra("abuse_reason_type", ReportAbuseReason.SPAM)
            .putExtra("document_id", "doc123")
            .putExtra("document_url", "https://links.example/x")
    ).setup()

    @Test
    fun reasonsScreenListsReasonsShowsLinksAndOpensTheForm() {
        val viewer = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // launch only starts an intent from the viewer, so the test builds ReportAbuseActivity
        // from that captured intent to check that the extras pass through.
        ReportAbuseActivity.launch(viewer, ExperienceData(documentId = "doc123", branchLink = "https://links.example/x"))
        val controller = Robolectric.buildActivity(ReportAbuseActivity::class.java, shadowOf(viewer).nextStartedActivity).setup()
        val activity = controller.get()

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The list has one row per ReportAbuseReason value.
        assertEquals(ReportAbuseReason.values().size, list.adapter!!.itemCount)
        val description = activity.findViewById<TextView>(R.id.title).text as Spanned
        // The description must hold exactly one link span, pointing at the terms-of-use URL.
        assertEquals(AppUrl.TERMS_OF_USE.url, description.getSpans(0, description.length, URLSpan::class.java).single().url)

        // Row 0 is HARASSMENT; clicking it starts the form with that reason and carries over the
        // document id and link.
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertEquals(app.getString(ReportAbuseReason.HARASSMENT.titleRes), first.text.toString())
        first.performClick()
        val form = shadowOf(activity).nextStartedActivity
        assertEquals(ReportAbuseFormActivity::class.java.name, form.component!!.className)
        assertEquals(ReportAbuseReason.HARASSMENT, form.getSerializableExtra("abuse_reason_type"))
        assertEquals("doc123", form.getStringExtra("document_id"))
        assertEquals("https://links.example/x", form.getStringExtra("document_url"))

        // Back finishes the reasons screen.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun submitIsEnabledOnlyWithAValidEmailAndAName() {
        val activity = openForm().get()
        val name = activity.findViewById<SpectrumTextField>(R.id.primaryField)
        val email = activity.findViewById<SpectrumTextField>(R.id.secondaryField)
        val submit = activity.findViewById<TextView>(R.id.button)
        // Submit is drawn in black 20 while disabled and in black 88 when enabled, and the email
        // field's tint is red while invalid and green once valid.
        val black20 = app.getColor(R.color.color_text_black_20)
        val black88 = app.getColor(R.color.color_text_black_88)
        val red = app.getColor(R.color.field_error)
        val green = app.getColor(R.color.field_valid)

        assertEquals(app.getString(R.string.report_abuse_reason_spam), activity.supportActionBar!!.title)
        assertFalse(submit.isEnabled)
        assertEquals(black20, submit.currentTextColor)
        assertEquals(red, email.backgroundTintList!!.defaultColor)

        // A valid email alone leaves submit disabled until a name is entered too, and breaking the
        // email afterwards disables it again.
        email.setText("someone@example.com")
        assertFalse(submit.isEnabled)
        assertEquals(green, email.backgroundTintList!!.defaultColor)
        name.setText("Sam")
        assertTrue(submit.isEnabled)
        assertEquals(black88, submit.currentTextColor)

        email.setText("someone@")
        assertFalse(submit.isEnabled)
        assertEquals(black20, submit.currentTextColor)
        assertEquals(red, email.backgroundTintList!!.defaultColor)
    }

    /**
     * The description is not needed to enable submit, but it is filled here because it is sent in
     * the body.
     */
    private fun fillAndSubmit(activity: ReportAbuseFormActivity) {
        activity.findViewById<SpectrumTextField>(R.id.primaryField).setText("Sam")
        activity.findViewById<SpectrumTextField>(R.id.secondaryField).setText("someone@example.com")
        activity.findViewById<SpectrumTextField>(R.id.tertiaryField).setText("Not for children")
        activity.findViewById<View>(R.id.button).performClick()
    }

    @Test
    fun acceptedReportIsPostedWithTheFormFieldsAndFinishesTheForm() {
        server.enqueue(MockResponse().setResponseCode(204))
        val activity = openForm().get()
        fillAndSubmit(activity)
        // The POST completes asynchronously, so the test polls until the form finishes.
        Hosts.waitUntil { activity.isFinishing }

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/report-abuse", request.path)
        // The body is JSON, and the reason is sent in lowercase: spam for SPAM.
        val body = JSONObject(request.body.readUtf8())
        assertEquals("doc123", body.getString("document_id"))
        assertEquals("https://links.example/x", body.getString("document_url"))
        assertEquals("spam", body.getString("reason"))
        assertEquals("Not for children", body.getString("description"))
        assertEquals("Sam", body.getString("reporter_name"))
        assertEquals("someone@example.com", body.getString("reporter_email"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedReportShowsTheErrorSnackbarWhoseActionRetries() {
        // The first submit gets 500 and the retry gets 204, so the order of the queued responses
        // matters.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(204))
        val activity = openForm().get()
        fillAndSubmit(activity)
        var message: TextView? = null
        Hosts.waitUntil {
            // The snackbar's message view is looked up by id from the window's root view until it
            // appears.
            message = activity.window.decorView.rootView.findViewById(IdRes.message)
            message != null
        }
        assertNotNull(message)
        assertEquals(app.getString(R.string.app_report_abuse_after_submit_error), message!!.text.toString())
        assertFalse(activity.isFinishing)

        // Tapping the snackbar action resubmits, and two requests in total show exactly one retry.
        activity.window.decorView.findViewById<View>(IdRes.actionButton).performClick()
        Hosts.waitUntil { activity.isFinishing }
        assertEquals(2, server.requestCount)
        assertTrue(activity.isFinishing)
    }
}
