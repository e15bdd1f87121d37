/*
 * Shows a shopping item's channel ids as a list, each labelled with its channel name when the
 * channel repository lists that id and with the bare id otherwise. The ids come from the arguments
 * set by newInstance. onCreateView subscribes once to the repository and builds the rows when the
 * result arrives or fails. A row tap posts a (label, id) pair on the main bus.
 */
package cz.garrolix.android.screens.vod.shopping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.channel.ChannelRepository
import cz.garrolix.android.screens.vod.VodList
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The channels a shopping item sells, by name where the playlist knows them.
 */
@AndroidEntryPoint(Fragment::class)
class VodShoppingItemChannelsTabFragment : Hilt_VodShoppingItemChannelsTabFragment() {
    @Inject lateinit var channelRepository: ChannelRepository
    @Inject lateinit var mainRxBus: MainRxBus

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = VodList(inflater.context)
        // A missing key gives an empty list, so the list only leaves its loading state and shows
        // no rows.
        val ids = requireArguments().getStringArrayList(CHANNEL_PACKAGE).orEmpty()
        // The label falls back to the id, e.g. names {"c1" to "One"} shows and posts "One" for c1,
        // while an unknown id shows and posts itself.
        val show = { names: Map<String, String> -> list.setLoading(false); ids.forEach { id -> list.addRow(names[id] ?: id) { mainRxBus.vodShoppingItemChannelClickedEvent.post((names[id] ?: id) to id) } } }
        // On failure the same rows are built with an empty name map, so each row shows its raw id.
        Rx.subscribeSingle(channelRepository.getChannels(), { channels -> show(channels.associate { it.id to it.name }) }, { show(emptyMap()) }, disposables)
        return list.root
    }

    override fun onDestroyView() {
        // clear, not dispose, keeps the composite usable for the subscription of a later
        // onCreateView.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val CHANNEL_PACKAGE = "CHANNEL_PACKAGE"

        @JvmStatic
        fun newInstance(channelPackage: List<String>) = VodShoppingItemChannelsTabFragment().apply {
            // Copied into an ArrayList because the Bundle stores string lists only as ArrayList.
            arguments = Bundle().apply { putStringArrayList(CHANNEL_PACKAGE, ArrayList(channelPackage)) }
        }
    }
}
