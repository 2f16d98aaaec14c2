/*
 * Shows the list of reasons a user can pick to report a document and hands the chosen reason on to
 * the report form. Launcher.launch stores the document id and link as intent extras and opens this
 * screen with a scene transition. onCreate builds the screen from a view binding: window insets,
 * toolbar, reason list, and two texts with links, with the content view set last. Tapping a reason
 * reads the same two extras back and starts ReportAbuseFormActivity with them. The system back
 * action and the toolbar's close icon both end in finishAfterTransition, so leaving plays the
 * reverse transition.
 */
package com.adobe.aero.viewer.abuse

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adobe.aero.BaseActivity
import com.adobe.aero.R
import com.adobe.aero.viewer.ExperienceData
import com.google.android.material.appbar.AppBarLayout
import viewbinding.NestedScrollBinding
import app.url.AppUrl
import reporting.ReportAbuseReason
import reporting.ReportAbuseReasonAdapter
import app.location.ViewUtils

class ReportAbuseActivity : BaseActivity() {
    companion object Launcher {
        /**
         * Stores the document id under "document_id" and the link under "document_url".
         * setupReasonList reads these same keys, so the two must stay in step.
         */
        fun launch(parentActivity: Activity, experienceData: ExperienceData) {
            val intent = Intent(parentActivity, ReportAbuseActivity::class.java)
            intent.putExtra("document_id", experienceData.documentId)
            intent.putExtra("document_url", experienceData.branchLink)
            parentActivity.startActivity(
                intent,
                ActivityOptions.makeSceneTransitionAnimation(parentActivity).toBundle()
            )
            // Zero enter and exit animations, so only the scene transition from the options bundle
            // above plays.
            parentActivity.overridePendingTransition(0, 0)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewBinding = NestedScrollBinding.inflate(layoutInflater)
        // The listener is installed before setContentView. It takes effect once the root is
        // attached and insets are dispatched.
        installInsetsListener(viewBinding)

        val appBarLayout = viewBinding.appBar
        val toolbar = viewBinding.toolbar
        setupToolbar(appBarLayout, toolbar)

        val reasonList = viewBinding.recyclerView
        setupReasonList(reasonList)

        val description = viewBinding.title
        ViewUtils.setTextWithLinks(
            resources,
            description,
            R.string.app_report_abuse_description,
            AppUrl.TERMS_OF_USE.url
        )

        val copyright = viewBinding.subtitle
        ViewUtils.setTextWithLinks(
            resources,
            copyright,
            R.string.app_report_abuse_copyright,
            AppUrl.REPORT_ABUSE.url
        )
        setContentView(viewBinding.root)
    }

    private fun installInsetsListener(viewBinding: NestedScrollBinding) {
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { view, windowInsets ->
            applyWindowInsets(viewBinding, view, windowInsets)
        }
    }

    /** Apply system bars insets: sides and bottom to the root, top to the app bar */
    private fun applyWindowInsets(
        viewBinding: NestedScrollBinding,
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Example: a 24px status bar and a 48px navigation bar give the root 48px bottom padding
        // and the app bar 24px top padding. The root's own top padding stays 0, so the app bar's
        // background fills the area behind the status bar.
        val systemInsets = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars()
        )

        // Handle left, right and bottom insets
        view.setPadding(systemInsets.left, 0, systemInsets.right, systemInsets.bottom)

        // Handle top insets
        viewBinding.appBar.setPadding(0, systemInsets.top, 0, 0)

        // Consume all window insets
        return WindowInsetsCompat.CONSUMED
    }

    private fun setupReasonList(reasonList: RecyclerView) {
        val itemAdapter = ReportAbuseReasonAdapter(object : ReportAbuseReasonAdapter.Listener {
            override fun onReasonSelected(abuseReasonType: ReportAbuseReason) {
                // getStringExtra returns null when an extra is missing. toString() then turns it
                // into the text "null", so the form always receives a non-null String.
                val documentId = intent.getStringExtra("document_id").toString()
                val documentUrl = intent.getStringExtra("document_url").toString()
                ReportAbuseFormActivity.launch(
                    this@ReportAbuseActivity,
                    abuseReasonType,
                    documentId,
                    documentUrl
                )
            }
        })

        reasonList.adapter = itemAdapter
        reasonList.layoutManager = LinearLayoutManager(this)
        // The list does not take part in nested scrolling, so scrolling is left to the enclosing
        // scroll layout.
        reasonList.isNestedScrollingEnabled = false
    }

    private fun setupToolbar(appBarLayout: AppBarLayout, toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        // The !! assumes that setSupportActionBar just installed a bar. A null bar would throw
        // here.
        supportActionBar!!.also { actionBar: ActionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.icon_close)
        }
        setToolbarColorBlackOnWhite(appBarLayout, toolbar)

        // This callback replaces the default back handling so the activity finishes with the
        // reverse scene transition.
        onBackPressedDispatcher.addCallback {
            finishAfterTransition()
        }

        // The close icon goes through the dispatcher, so it runs the same callback as a system
        // back press.
        toolbar.setNavigationOnClickListener(fun(_) { onBackPressedDispatcher.onBackPressed() })
    }
}
