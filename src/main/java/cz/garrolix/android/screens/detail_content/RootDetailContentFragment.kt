package cz.garrolix.android.screens.detail_content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import cz.garrolix.android.R
import cz.garrolix.android.screens.detail.ErrorMessageConverter
import cz.garrolix.android.screens.detail.EventDetailFragment
import cz.garrolix.android.screens.detail.EventDetailViewModel
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.androidapi.exception.ErrorResponseException
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Hosts the pages of one content detail (the detail, its more info and the season picker) and
 * owns the RootDetailContentViewModel they share.
 */
@AndroidEntryPoint(Fragment::class)
class RootDetailContentFragment : Hilt_RootDetailContentFragment() {

    companion object {
        const val ARG_CONTENT_ID = "contentId"
        const val ARG_PLAY_COLLECTOR_DATA = "playCollectorData"

        fun newInstance(contentId: String, playCollectorData: PlayCollectorData) = RootDetailContentFragment().apply {
            arguments = bundleOf(ARG_CONTENT_ID to contentId, ARG_PLAY_COLLECTOR_DATA to playCollectorData)
        }
    }

    private val viewModel: RootDetailContentViewModel by viewModels()
    private var eventViewModel: EventDetailViewModel? = null

    @Inject
    lateinit var errorMessageConverter: ErrorMessageConverter

    /**
     * Inside the event detail (its navigation gives no arguments) the content is the event that
     * EventDetailFragment loaded.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (arguments?.containsKey(ARG_CONTENT_ID) == true) return
        val eventDetail = generateSequence(parentFragment) { it.parentFragment }.filterIsInstance<EventDetailFragment>().firstOrNull() ?: return
        val eventViewModel = ViewModelProvider(eventDetail)[EventDetailViewModel::class.java]
        this.eventViewModel = eventViewModel
        arguments = bundleOf(ARG_CONTENT_ID to eventViewModel.model.value?.id, ARG_PLAY_COLLECTOR_DATA to eventViewModel.playCollectorData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_root_detail_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), errorMessageConverter.handleError(ErrorResponseException(it, "")), Toast.LENGTH_SHORT).show()
            if (viewModel.contentValue == null) activity?.onBackPressed()
        }
        // The event detail loaded again (after an order): the detail shows what it got.
        eventViewModel?.model?.observe(viewLifecycleOwner) { if (it.id == viewModel.contentValue?.id) viewModel.contentDetail.value = it }
    }

    /**
     * Whether the inner navigation took the back press (a page above the detail closed).
     */
    fun onBackPressed(): Boolean {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return false
        val host = childFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment ?: return false
        // The start page stays: popping it would leave the screen empty instead of closing it.
        return host.navController.previousBackStackEntry != null && host.navController.popBackStack()
    }
}
