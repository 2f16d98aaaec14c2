/*
 * Collects a reporter's name, email and free-text description for one chosen abuse reason and
 * submits them through ReportAbuseViewModel. Launcher.launch passes the reason, the document id
 * and link, and optional prefill values as extras. onCreate must read those extras before
 * setupToolbar, because the title comes from the reason. Text watchers on the name and email
 * fields re-run updateSubmitState, which enables the submit button only when the trimmed email
 * matches the email pattern and the name is non-empty. A Submitted state from the view model
 * either closes the screen or shows an error snackbar whose action submits again.
 */
package com.adobe.aero.viewer.abuse

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.adobe.aero.BaseActivity
import com.adobe.aero.R
import com.google.android.material.appbar.AppBarLayout
import viewbinding.RelativeLayoutBinding
import keyboard.KeyboardUtils
import timber.log.Timber
import reporting.ReportAbuseReason
import reporting.ReportAbuseState
import reporting.ReportAbuseViewModel
import app.snackbar.CustomSnackbar
import app.snackbar.SnackbarListener
import app.snackbar.SnackbarVariant

class ReportAbuseFormActivity : BaseActivity() {
    companion object Launcher {
        /**
         * getSerializableExtra reads the reason back, so ReportAbuseReason must be Serializable.
         * Null name or email values are still stored. getStringExtra then returns null, and
         * populateFields leaves the field empty.
         */
        fun launch(
            parentActivity: Activity,
            abuseReasonType: ReportAbuseReason,
            documentId: String,
            documentUrl: String,
            csdkDisplayNameParam: String? = null,
            csdkEmail: String? = null,
        ) {
            val intent = Intent(parentActivity, ReportAbuseFormActivity::class.java)
            intent.putExtra("abuse_reason_type", abuseReasonType)
            intent.putExtra("document_id", documentId)
            intent.putExtra("document_url", documentUrl)
            intent.putExtra("csdk_display_name", csdkDisplayNameParam)
            intent.putExtra("csdk_email", csdkEmail)
            parentActivity.startActivity(
                intent,
                ActivityOptions.makeSceneTransitionAnimation(parentActivity).toBundle()
            )
            parentActivity.overridePendingTransition(0, 0)
        }
    }

    /**
     * Assigned first in onCreate. Every later method reads it, so none may run before that.
     */
    private lateinit var viewBinding: RelativeLayoutBinding

    private lateinit var abuseReasonType: ReportAbuseReason
    private lateinit var documentId: String
    private lateinit var documentUrl: String

    /**
     * Enabled from construction. observeState registers it without a lifecycle owner, which is why
     * onDestroy removes it explicitly.
     */
    private val onBackPressedCallback =
        object : OnBackPressedCallback(true) {
            @Synchronized
            override fun handleOnBackPressed() {
                finishAfterTransition()
            }
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = RelativeLayoutBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // The cast throws if the extra is missing or of another type. It must run before
        // setupToolbar, because reading an uninitialized lateinit throws.
        abuseReasonType = intent.getSerializableExtra("abuse_reason_type") as ReportAbuseReason
        // A missing extra becomes the text "null" here instead of null.
        documentId = intent.getStringExtra("document_id").toString()
        documentUrl = intent.getStringExtra("document_url").toString()

        val appBarLayout = viewBinding.appBar
        val toolbar = viewBinding.toolbar
        setupToolbar(appBarLayout, toolbar)
        installInsetsListener(viewBinding)

        observeState()
        populateFields()
    }

    public override fun onDestroy() {
        super.onDestroy()
        onBackPressedCallback.remove()
    }

    private fun installInsetsListener(viewBinding: RelativeLayoutBinding) {
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { view, windowInsets ->
            applyWindowInsets(viewBinding, view, windowInsets)
        }
    }

    /** Apply system bars insets: sides and bottom to the root, top to the app bar */
    private fun applyWindowInsets(
        viewBinding: RelativeLayoutBinding,
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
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

    /**
     * The view model is scoped to this activity and survives configuration changes. It is created
     * lazily on first access, in observeState.
     */
    private val viewModel by viewModels<ReportAbuseViewModel>()

    private fun observeState() {
        onBackPressedDispatcher.addCallback(onBackPressedCallback)
        // renderState runs for each state the view model publishes, tied to this activity's
        // lifecycle.
        viewModel.state.observe(this) { renderState(it) }
    }

    private fun setupToolbar(appBarLayout: AppBarLayout, toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.also { actionBar: ActionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            // A resource id of 0 reverts the up indicator to the theme's default.
            actionBar.setHomeAsUpIndicator(0)
            actionBar.setTitle(abuseReasonType.titleRes)
        }
        setToolbarColorBlackOnWhite(appBarLayout, toolbar)

        toolbar.setNavigationOnClickListener(fun(_) { onBackPressedDispatcher.onBackPressed() })
    }

    private fun populateFields() {
        // A missing email marks the field as an error straight away. The updateSubmitState call at
        // the end of this method recomputes that state anyway.
        val csdkEmail = intent.getStringExtra("csdk_email")

        if (csdkEmail != null) {
            viewBinding.secondaryField.setText(csdkEmail)
        } else {
            viewBinding.secondaryField.setErrorState(true)
        }

        val csdkDisplayName = intent.getStringExtra("csdk_display_name")
        if (csdkDisplayName != null) {
            viewBinding.primaryField.setText(csdkDisplayName)
        }

        // The texts above are set before these watchers are added, so they trigger no callback.
        // The final updateSubmitState call covers the prefilled values.
        viewBinding.primaryField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                updateSubmitState()
            }
        })

        viewBinding.secondaryField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                updateSubmitState()
            }
        })

        viewBinding.button.setOnClickListener(fun(_) { submitReport() })

        updateSubmitState()
    }

    private fun updateSubmitState() {
        val email = viewBinding.secondaryField.text.toString().trim { it <= ' ' }
        val isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()

        if (isEmailValid) {
            viewBinding.secondaryField.setErrorState(false)
            viewBinding.secondaryField.setValidState(true)
        } else {
            viewBinding.secondaryField.setValidState(false)
            viewBinding.secondaryField.setErrorState(true)
        }

        val enabledSubmit = isEmailValid && !viewBinding.primaryField.text.isNullOrEmpty()
        viewBinding.button.isEnabled = enabledSubmit
        val colorId = if (enabledSubmit) {
            R.color.color_text_black_88
        } else {
            R.color.color_text_black_20
        }
        viewBinding.button.setTextColor(getColor(colorId))
    }

    private fun showErrorSnackbar() {
        // The snackbar attaches to the form layout found by id in the content view.
        val container = findViewById<View>(R.id.report_abuse_form_layout)

        val snackbar = CustomSnackbar(
            container,
            this@ReportAbuseFormActivity,
            resources.getString(R.string.app_report_abuse_after_submit_error)
        )

        snackbar.setVariant(SnackbarVariant.NEGATIVE)
        snackbar.setActionText(getString(R.string.app_report_abuse_after_submit_error_action))
        val snackbarCallback = object : SnackbarListener {
            override fun onAction() {
                // Retries with the fields' current values. The next Submitted state again decides
                // between closing and another snackbar.
                submitReport()
                snackbar.dismiss()
            }

            override fun onClose() {
                snackbar.dismiss()
            }
        }
        snackbar.setListener(snackbarCallback)
        snackbar.show(3000)
    }

    private fun renderState(state: ReportAbuseState) {
        Timber.i("showState: $state")
        // Only Submitted is handled. Any other state is just logged.
        when (state) {
            is ReportAbuseState.Submitted -> if (state.success) {
                finishAfterTransition()
            } else {
                showErrorSnackbar()
            }
        }
    }

    private fun submitReport() {
        // The keyboard is hidden before the request, so it does not cover the snackbar or the
        // transition.
        KeyboardUtils.hideKeyboard(this)

        // The field texts are sent exactly as typed, without the trim used for validation.
        viewModel.submitReport(
            documentId = documentId,
            documentUrl = documentUrl,
            abuseReasonId = abuseReasonType.reasonId,
            description = viewBinding.tertiaryField.text.toString(),
            reporterName = viewBinding.primaryField.text.toString(),
            reporterEmail = viewBinding.secondaryField.text.toString()
        )
    }
}
