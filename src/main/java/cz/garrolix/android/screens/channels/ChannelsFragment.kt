/*
 * Shows one type of channel (TV or radio) as rows or as a two-column grid. The type and the layout
 * choice come from arguments written by newInstance. The view model is given the type, and then
 * its channels flow is collected into ChannelsAdapter while the view is at least STARTED. Periodic
 * refresh is turned on in onResume and cancelled in onPause. Short and long taps are passed to the
 * view model.
 */
package cz.garrolix.android.screens.channels

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.R
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.screens.channels.adapters.ChannelsAdapter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The channel list of the left drawer (TV or radio), as rows or as a grid; refreshed while shown.
 */
@AndroidEntryPoint(Fragment::class)
class ChannelsFragment : Hilt_ChannelsFragment(R.layout.fragment_channels) {
    private val viewModel: ChannelsViewModel by viewModels()
    /**
     * Created with the fragment rather than with its view. The lambdas reach viewModel only when a
     * tap happens, so the viewModels() delegate is not resolved while the fragment is being
     * constructed.
     */
    private val adapter = ChannelsAdapter({ viewModel.itemShortAction(it) }, { viewModel.itemLongAction(it) })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no stored type this falls back to TV; valueOf throws for a name that is not a
        // ChannelType.
        val type = Channel.ChannelType.valueOf(requireArguments().getString(ARG_TYPE, Channel.ChannelType.TV.name))
        view.findViewById<RecyclerView>(R.id.channelList)!!.apply {
            adapter = this@ChannelsFragment.adapter
            // With no grid flag getBoolean gives false, so a linear list is used.
            layoutManager = if (requireArguments().getBoolean(ARG_GRID)) GridLayoutManager(context, GRID_COLUMNS) else LinearLayoutManager(context)
        }
        // The view model gets the type before collection of its channels is launched.
        viewModel.init(type)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops whenever the view drops below STARTED and restarts when it returns.
            // It is tied to the view's lifecycle, so it ends with the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.channels.collect { adapter.submitList(it) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.setChannelsRefresh(false)
    }

    override fun onPause() {
        // The refresh is cancelled before super.onPause, pairing it with the setChannelsRefresh
        // call in onResume.
        viewModel.cancelChannelsRefresh()
        super.onPause()
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_GRID = "grid"
        private const val GRID_COLUMNS = 2

        /**
         * The type is stored by name so that onViewCreated can restore it with valueOf under the
         * same keys.
         */
        fun newInstance(type: Channel.ChannelType, grid: Boolean) =
            ChannelsFragment().apply { arguments = bundleOf(ARG_TYPE to type.name, ARG_GRID to grid) }
    }
}
