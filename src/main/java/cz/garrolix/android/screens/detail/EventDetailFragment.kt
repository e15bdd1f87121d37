/*
 * Hosts the event detail screen. Arguments packed by newInstance are unpacked in onCreate to
 * initialize the view model; once the view exists, the fragment observes view model state and
 * starts loading. Loading flags toggle the overlay and progress bar. A model emission moves the
 * inner nav host from its empty placeholder to the content destination. Error events become toasts
 * through ErrorMessageConverter, and critical ones also leave the screen. Back presses go to the
 * current content fragment first, then to the inner back stack.
 */
package cz.garrolix.android.screens.detail

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import cz.garrolix.android.R
import cz.garrolix.android.common.util.safeNavigate
import cz.garrolix.android.databinding.FragmentEventDetailRootBinding
import cz.garrolix.android.entities.context.DetailContext
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.screens.detail_content.RootDetailContentFragment
import cz.garrolix.android.utils.collector.PlayCollectorData
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class EventDetailFragment : Hilt_EventDetailFragment() {

    companion object {
        const val ARG_DETAIL_PARCELABLE = "arg_detail_parcelable"
        const val ARG_DETAIL_DETAIL_CONTEXT = "arg_detail_detail_context"
        const val ARG_IS_UPSALE_DETAIL = "arg_is_upsale_detail"
        const val ARG_PLAY_COLLECTOR_DATA = "arg_play_collector_data"

        fun newInstance(
            parcelable: Parcelable?,
            detailContext: DetailContext,
            isUpsaleDetail: Boolean,
            playCollectorData: PlayCollectorData
        ): EventDetailFragment =
            EventDetailFragment().apply {
                // The context is stored as its ordinal and mapped back with parseDetailContext. A
                // null parcelable is accepted here but makes onCreate throw.
                arguments = bundleOf(
                    ARG_DETAIL_PARCELABLE to parcelable,
                    ARG_DETAIL_DETAIL_CONTEXT to detailContext.ordinal,
                    ARG_IS_UPSALE_DETAIL to isUpsaleDetail,
                    ARG_PLAY_COLLECTOR_DATA to playCollectorData
                )
            }
    }

    /**
     * The binding is only set between onCreateView and onDestroyView, so the fragment does not
     * keep the old view hierarchy after its view is destroyed.
     */
    private var binding: FragmentEventDetailRootBinding? = null

    private val viewModel: EventDetailViewModel by viewModels()

    @Inject
    lateinit var errorToMessageConverter: ErrorMessageConverter

    @Inject
    lateinit var mainBus: MainRxBus

    /**
     * This is resolved on first use, which must come after the view holding nav_host_fragment
     * exists. If that child is missing, the cast throws.
     */
    private val navController by lazy {
        (childFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 for an absent key, so a missing context becomes the first
            // DetailContext rather than null. Only an out-of-range ordinal such as -1 yields null.
            val context = it.getInt(ARG_DETAIL_DETAIL_CONTEXT).parseDetailContext()
            val parcelable = it.getParcelable<Parcelable>(ARG_DETAIL_PARCELABLE)
            val isUpsaleDetail = it.getBoolean(ARG_IS_UPSALE_DETAIL)
            var playCollectorData = it.getParcelable<PlayCollectorData>(ARG_PLAY_COLLECTOR_DATA)

            // All three values are required. If any is missing, or the arguments are null, control
            // falls through to the exception below.
            if (context != null && parcelable != null && playCollectorData != null) {
                viewModel.initialize(context, parcelable, isUpsaleDetail, playCollectorData)
                mainBus.toolbarTitleChangedEvent.post()
                return
            }
        }
        throw IllegalArgumentException("Please provide valid argument")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.binding = FragmentEventDetailRootBinding.inflate(inflater, container, false)
        // The binding was assigned on the line above, so the non-null assertion holds here.
        return binding?.root!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before load() starts the request.
        observeData()
        load()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun observeData() {
        viewModel.loadingOverlayDisplayed.observe(viewLifecycleOwner) { isDisplayed ->
            binding?.loadingOverlay?.visibility = if (isDisplayed) View.VISIBLE else View.GONE
        }
        viewModel.progressBarDisplayed.observe(viewLifecycleOwner) { isDisplayed ->
            binding?.progressBar?.visibility = if (isDisplayed) View.VISIBLE else View.GONE
        }

        // Each emission triggers this navigation, and the emitted value itself is not read here.
        viewModel.model.observe(viewLifecycleOwner) {
            navController.safeNavigate(EmptyFragmentDirections.actionEmptyFragmentToContentDetailFragment())
        }

        viewModel.criticalErrorEvent.observe(viewLifecycleOwner) {
            handleError(it, true)
        }
        viewModel.regularErrorEvent.observe(viewLifecycleOwner) {
            handleError(it, false)
        }
    }

    fun load() {
        viewModel.load()
    }

    /**
     * A critical error shows the toast and then triggers the activity's back handling, which
     * closes this screen. When the fragment is detached, activity is null, so only the toast
     * appears.
     */
    private fun handleError(throwable: Throwable, isCritical: Boolean) {
        val message = errorToMessageConverter.handleError(throwable)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        if (isCritical) {
            activity?.onBackPressed()
        }
    }

    fun onBackPressed(): Boolean {
        // Below STARTED, this returns false, meaning the press is not handled. Otherwise a content
        // fragment that returns true consumes the press. If it does not, the inner back stack is
        // popped, and the result is false when nothing is left to pop.
        return if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val content = childFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment
            (content as? RootDetailContentFragment)?.onBackPressed() == true || navController.popBackStack()
        } else {
            false
        }
    }

}

/** Maps a stored ordinal back to its [DetailContext], or null when out of range. */
fun Int?.parseDetailContext(): DetailContext? =
    this?.takeIf { it >= 0 && it < DetailContext.values().size }?.let { DetailContext.values()[it] }
