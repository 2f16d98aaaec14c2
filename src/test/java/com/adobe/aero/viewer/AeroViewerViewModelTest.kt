/*
 * Calls AeroViewerViewModel.handleIntent directly against a plain AppCompatActivity and checks the
 * resulting experience and the dialog types it posts. The init block appends every DialogData type
 * from branchEventStream to dialogs. Each test can then assert both the experience value and that
 * exactly the expected dialogs, or none, were sent. openLink opens a URI, runs pending work with
 * Hosts.idle and returns the experience.
 */
package com.adobe.aero.viewer

import aero.ui.DialogData
import aero.ui.DialogType
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.adobe.aero.Hosts
import com.adobe.aero.LocalServers
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AeroViewerViewModelTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh activity, a fresh view
     * model and an empty dialogs list.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val viewModel = AeroViewerViewModel()
    private val dialogs = mutableListOf<DialogType>()

    init {
        // The resumed activity is the lifecycle owner, so posted dialog events are delivered while
        // the test runs.
        viewModel.branchEventStream.observe(activity) { data: DialogData -> dialogs += data.type }
    }

    private fun open(uri: Uri?) {
        viewModel.handleIntent(Intent(Intent.ACTION_VIEW, uri), activity)
    }

    private fun openLink(link: String): ExperienceData? {
        open(Uri.parse(link))
        Hosts.idle()
        return viewModel.experience.value
    }

    @Test
    fun deepLinkParamsFillTheExperience() {
        val link = "https://links.example/x?\$og_title=T&aero_author=A&\$og_image_url=https://h/t.png" +
            "&aero_pub_url=https://h/api&community_platform_public_link=https://h/cp&aero_cp_url=https://h/a/b/doc123"
        // Each recognised parameter fills one field: $og_image_url gives thumbnailLink,
        // aero_pub_url gives apiLink, community_platform_public_link gives cpLink, and branchLink
        // is the link unchanged.
        assertEquals(
            ExperienceData(
                title = "T", description = "A", thumbnailLink = "https://h/t.png", branchLink = link,
                apiLink = "https://h/api", cpLink = "https://h/cp", documentId = "doc123"
            ),
            openLink(link)
        )
        // A successful open posts no dialog at all.
        assertEquals(emptyList<DialogType>(), dialogs)
    }

    @Test
    fun documentIdIsEmptyForAMissingOrMalformedContentUrl() {
        // A content URL with spaces in its host and path still yields an experience, with an empty
        // documentId, and a link with no aero_cp_url does the same.
        assertEquals("", openLink("https://links.example/x?aero_cp_url=https://bad host/a b")!!.documentId)
        // A second view model is needed because this one already holds an experience and ignores
        // later intents, as the pending-request test shows.
        assertEquals("", AeroViewerViewModel().also {
            it.handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/y")), activity)
            Hosts.idle()
        }.experience.value!!.documentId)
    }

    @Test
    fun linkNotClickedGivesTheErrorDialog() {
        // A VIEW intent with no data gives no experience and exactly one BRANCH_ERROR_DIALOG.
        open(null)
        Hosts.idle()
        assertNull(viewModel.experience.value)
        assertEquals(listOf(DialogType.BRANCH_ERROR_DIALOG), dialogs)
    }

    @Test
    fun missingReferringLinkGivesTheErrorDialog() {
        // An empty ~referring_link parameter is enough to make the open fail.
        assertNull(openLink("https://links.example/x?~referring_link="))
        assertEquals(listOf(DialogType.BRANCH_ERROR_DIALOG), dialogs)
    }

    @Test
    fun serviceErrorGivesTheErrorDialog() {
        assertNull(openLink("mailto:someone@example.com"))
        assertEquals(listOf(DialogType.BRANCH_ERROR_DIALOG), dialogs)
    }

    @Test
    fun requestWhilePendingAndIntentAfterAnExperienceAreIgnored() {
        // The second open arrives before idle, while the first is still pending, so it is dropped;
        // the file URI sent once an experience exists is dropped too.
        open(Uri.parse("https://links.example/x?\$og_title=first"))
        open(Uri.parse("https://links.example/x?\$og_title=second"))
        Hosts.idle()
        assertEquals("first", viewModel.experience.value!!.title)

        open(Uri.fromFile(File("/tmp/other.zip")))
        Hosts.idle()
        assertEquals("first", viewModel.experience.value!!.title)
    }

    @Test
    fun failedPageFetchGivesTheErrorDialog() {
        val server = LocalServers.https()
        // The server drops the connection at once, so the page fetch fails. The test polls with
        // waitUntil instead of a single idle because the failure comes back from the network.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        try {
            open(Uri.parse("https://ar.adobe.com/e/x"))
            Hosts.waitUntil { dialogs.isNotEmpty() }
            assertNull(viewModel.experience.value)
            assertEquals(listOf(DialogType.BRANCH_ERROR_DIALOG), dialogs)
        } finally {
            server.shutdown()
        }
    }
}
