/*
 * Shows an experience's loading screen: thumbnail, title, description, linked legal text, and a
 * loader that gives way to an action button once loading reaches a usable state. onCreateView
 * inflates the binding, wires the button, applies the controller's current load state, then
 * observes the view model's surface readiness and experience data and the controller's load state
 * for the view's lifetime. The private viewState records which layout showState last applied. The
 * button acts only when that state is INITIALIZED: it moves the controller to ANCHOR_FIND and
 * invokes the native CONTINUE callback.
 */
package aero.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import app.location.ViewUtils
import app.url.AppUrl
import com.adobe.aero.R
import com.adobe.aero.utils.extensions.loadImage
import com.adobe.aero.viewer.AeroViewerViewModel
import com.adobe.aero.viewer.jni.LoadExperienceViewController
import com.adobe.aero.viewerlib.jni.JNIUtils
import timber.log.Timber
import viewbinding.ExperienceBinding

class ExperienceFragment : Fragment() {

    /**
     * Null until showState first runs; FINISHED_DOWNLOADING_SCENE does not call showState, so a
     * click in that case only logs a warning.
     */
    private var viewState: ViewState? = null
    private lateinit var viewModel: AeroViewerViewModel

    private enum class ViewState {
        INITIALIZING,
        INITIALIZED
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("creating experience fragment")
        // Activity-scoped, so the instance is shared with the host activity rather than owned by
        // this fragment.
        viewModel = requireActivity().viewModels<AeroViewerViewModel>().value

        val binding = ExperienceBinding.inflate(inflater, container, false)

        setupClickListener(binding)
        // Applies the current state at once so the first layout shows either the loader or the
        // button.
        updateForLoadState(binding)
        setupTextViews(binding)
        observeViewModel(binding)

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        LoadExperienceViewController.state.observe(viewLifecycleOwner) {
            updateForLoadState(binding, it)
        }

        return binding.root
    }

    private fun setupClickListener(
        binding: ExperienceBinding
    ) {
        binding.actionButton.setOnClickListener {
            when (viewState) {
                ViewState.INITIALIZED -> {
                    // ANCHOR_FIND maps to INITIALIZED in updateForLoadState, so the button stays
                    // visible.
                    LoadExperienceViewController.setState(LoadState.ANCHOR_FIND)
                    JNIUtils.callNativeFunction(viewModel.getCallbackPtr(DialogAction.CONTINUE), "Clicked Continue")
                }
                else -> Timber.w("Unhandled state from continue: $viewState")
            }
        }
    }

    private fun setupTextViews(
        binding: ExperienceBinding
    ) {
        ViewUtils.setTextWithLinks(
            resources, binding.message,
            R.string.experience_v2_bullet_2_text,
            AppUrl.TERMS_OF_USE.url,
            AppUrl.PRIVACY_POLICY.url
        )


        ViewUtils.setTextWithLinks(
            resources, binding.hint,
            R.string.recommendations, AppUrl.SUPPORTED_DEVICES.url
        )
    }

    private fun observeViewModel(
        binding: ExperienceBinding
    ) = with (viewModel) {
        // The emitted value is ignored; updatePerformanceLayout rereads surfaceReady itself.
        surfaceReady.observe(viewLifecycleOwner) {
            updatePerformanceLayout(binding)
        }

        experience.observe(viewLifecycleOwner) {
            Timber.d("Updating experience data: ${it?.title}")
            // A null experience leaves the previously shown title, subtitle and icon unchanged.
            if (it != null) {
                loadThumbnail(binding, it.thumbnailLink)
                binding.title.text = it.title
                binding.subtitle.visibility = View.VISIBLE
                val description = it.description
                // A description such as "  " counts as blank and shows the no-description string
                // instead of the template.
                if (description.isBlank()) {
                    binding.subtitle.setText(R.string.experience_v2_no_description)
                } else {
                    binding.subtitle.setText(getString(R.string.placed_experience_v2_description, description))
                }
            }
        }
    }

    private fun showState(binding: ExperienceBinding, state: ViewState) {
        Timber.d("Show state: $state")
        when (state) {
            ViewState.INITIALIZING -> {
                binding.loader.let {
                    it.isIndeterminate = true
                    it.visibility = View.VISIBLE
                }

                binding.label.visibility = View.VISIBLE
                binding.actionButton.visibility = View.INVISIBLE
            }
            ViewState.INITIALIZED -> {
                binding.loader.visibility = View.INVISIBLE
                binding.label.visibility = View.INVISIBLE
                binding.actionButton.visibility = View.VISIBLE
            }
        }
        // Set after the views change, so the click handler sees the layout that is actually shown.
        viewState = state
    }

    /** Changes layout depending on whether the surface is ready or not. */
    private fun updatePerformanceLayout(binding: ExperienceBinding) {
        // A null value counts as not ready and hides the container.
        if (viewModel.surfaceReady.value == true) {
            // Show container
            binding.container.visibility = View.VISIBLE
            // recs appears below warning
            binding.hint.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topToBottom = binding.container.id
                topMargin = ViewUtils.dpToPx(12, context)
            }
        } else {
            // Hide container
            binding.container.visibility = View.GONE
            // recs appears below Continue button
            binding.hint.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topToBottom = binding.actionButton.id
                topMargin = ViewUtils.dpToPx(40, context)

            }
        }
    }

    private fun updateForLoadState(
        binding: ExperienceBinding,
        loadState: LoadState? = LoadExperienceViewController.state.value
    ) {
        when (loadState) {
            // Does not call showState, so the previous layout and viewState stay as they were.
            LoadState.FINISHED_DOWNLOADING_SCENE -> {
                // Falls back to the controller's thumbnail when the experience has an empty one
                val thumbnailUrl = viewModel.experience.value?.thumbnailLink
                // Only an empty link triggers the fallback; a null experience or null link gives
                // false here and loads nothing.
                if (thumbnailUrl?.isEmpty() == true) {
                    loadThumbnail(binding, LoadExperienceViewController.getThumbnailUrl())
                }
            }
            LoadState.LOADING_COMPLETED_SUCCESS,
            LoadState.SCENE_PLACED,
            LoadState.ANCHOR_FIND -> {
                showState(binding, ViewState.INITIALIZED)
            }
            else -> {
                // All other states
                showState(binding, ViewState.INITIALIZING)
            }
        }
    }

    private fun loadThumbnail(binding: ExperienceBinding, url: String?) {
        // A null url leaves the icon untouched; otherwise a light gray ColorDrawable is passed to
        // loadImage along with the url.
        url?.let {
            binding.icon.loadImage(it, ColorDrawable(ContextCompat.getColor(requireContext(), R.color.spectrum_6_light_gray_100)))
        }
    }
}
