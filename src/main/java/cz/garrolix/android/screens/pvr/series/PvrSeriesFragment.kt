/*
 * Shows the episodes of one recorded series in a list and turns taps on them into a playback
 * request, a PIN dialog or activity action buttons. The series info from the navigation arguments
 * goes to the view model once in onCreate. The list and adapter callbacks are wired in
 * onCreateView. onViewCreated registers the observers and only then calls load(). Adapter updates
 * are posted to the UI thread and tracked in uiDisposables, which onDestroyView clears together
 * with the binding, while the injected adapter stays with the fragment across view recreations.
 */
package cz.garrolix.android.screens.pvr.series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import cz.garrolix.android.R
import cz.garrolix.android.activity.MainActivityViewModel
import cz.garrolix.android.common.error.ErrorManager
import cz.garrolix.android.common.extensions.setSpaceBetweenItems
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.common.util.PinBus
import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.android.databinding.FragmentPvrSeriesBinding
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.extensions.isLocked
import cz.garrolix.android.entities.pvr.PvrItem
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.utils.ToastFactory
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import cz.garrolix.androidapi.exception.ErrorResponseException

import dagger.hilt.android.AndroidEntryPoint

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class PvrSeriesFragment : Hilt_PvrSeriesFragment() {

    private val args: PvrSeriesFragmentArgs by navArgs()
    private val activityViewModel: MainActivityViewModel by activityViewModels()
    private val viewModel: PvrSeriesViewModel by viewModels()

    @Inject
    lateinit var errorManager: ErrorManager

    @Inject
    lateinit var mainRxBus: MainRxBus

    @Inject
    lateinit var pinBus: PinBus

    @Inject
    lateinit var pinInfo: PinInfo

    @Inject
    lateinit var pvrSeriesAdapter: PvrSeriesAdapter

    @Inject
    lateinit var stringProvider: StringProvider

    @Inject
    lateinit var toastFactory: ToastFactory

    /**
     * Non-null only between onCreateView and onDestroyView, so code that may run outside that
     * window reads it with null-safe calls.
     */
    private var binding: FragmentPvrSeriesBinding? = null

    /**
     * Holds the PIN subscription and every posted UI task. onDestroyView uses clear() rather than
     * dispose(), so the same container can be reused when the view is created again.
     */
    internal val uiDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs once per fragment instance, not on each view recreation, so the view model keeps
        // its series across back-stack returns.
        viewModel.initialize(args.seriesInfo)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentPvrSeriesBinding.inflate(
            inflater,
            container,
            false
        )
        this.binding = binding
        binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        setUpSeriesItemsList(binding)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.toolbar?.title = args.seriesInfo.title
        observeData()
        // Called on every view creation, so coming back to this screen from the back stack loads
        // the items again.
        viewModel.load()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the PIN subscription and any posted adapter or scroll tasks still pending, since
        // they act on views that are being destroyed.
        uiDisposables.clear()
        // The adapter outlives the view: it leaves the list, and the binding is dropped with the
        // view, so later callbacks reach it only through null-safe calls.
        binding?.list?.adapter = null
        binding = null
    }

    private fun observeData() {
        // Subscribed once per view, and released in onDestroyView, so a recreated view does not
        // stack duplicate subscriptions.
        uiDisposables.add(pinBus.pinUnlockedEvent.subscribe { onPinUnlocked() })
        viewModel.items.observe(viewLifecycleOwner) { items ->
            Rx.postToUI({ pvrSeriesAdapter.update(items) }, uiDisposables)
            // Visibility changes at once while the adapter update runs later on the UI thread. For
            // example, an empty list hides the list and shows emptyView.
            binding?.list?.visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE
            binding?.emptyView?.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE
        }
        viewModel.freezeEvent.observe(viewLifecycleOwner) { frozenItem ->
            Rx.postToUI({ pvrSeriesAdapter.onFreeze(frozenItem) }, uiDisposables)
        }
        viewModel.unfreezeEvent.observe(viewLifecycleOwner) { unfrozenItem ->
            Rx.postToUI({ pvrSeriesAdapter.onUnfreeze(unfrozenItem) }, uiDisposables)
        }
        // The second argument is true only when the error is an ErrorResponseException.
        viewModel.errorEvent.observe(viewLifecycleOwner) { error ->
            toastFactory.make(errorManager.translateError(error, error is ErrorResponseException), Toast.LENGTH_LONG).show()
        }
    }

    private fun setUpSeriesItemsList(binding: FragmentPvrSeriesBinding) {
        binding.list.layoutManager = LinearLayoutManager(binding.list.context)
        binding.list.adapter = pvrSeriesAdapter
        binding.list.setSpaceBetweenItems(
            binding.list.resources.getDimensionPixelSize(R.dimen.pvr_records_spacing)
        )
        pvrSeriesAdapter.setOnBackdropClickedListener { item ->
            if (item is PvrItem.OfEpisode) {
                val playable = item.episode.playable
                // A locked channel routes the tap to the PIN dialog with a parcelized playable
                // instead of playing. Only unlocked channels reach the playback check below.
                if (item.channel.isLocked(pinInfo)) {
                    mainRxBus.showPinDialogEvent.post(
                        PinArgs.ParentalLock.Content(
                            playable = playable.parcelize(),
                            screenType = ScreenType.VIDEO,
                            sourcePlay = SourcePlay.PVR
                        )
                    )
                } else {
                    // An unlocked episode that cannot be played shows the recording-capacity
                    // message instead of posting a playback request.
                    if (playable.canBePlayed) {
                        mainRxBus.requestPlaybackEvent.post(
                            RequestPlaybackEvent(
                                playable = playable,
                                playContext = PlayContext.PVR_EPISODE,
                                collectorData = PlayCollectorData.SourcePlayCollectorData(
                                    sourcePlay = SourcePlay.PVR,
                                    sourceId = playable.id
                                ),
                                isLicensePlay = false
                            )
                        )
                    } else {
                        toastFactory.make(
                            text = stringProvider.tr(Translation.RECORDING_CAPACITY_EXCEEDED),
                            duration = Toast.LENGTH_LONG,
                        ).show()
                    }
                }
            }
        }
        pvrSeriesAdapter.setOnMoreInfoListener { item ->
            if (item is PvrItem.OfEpisode) {
                // The buttons go into the activity-scoped view model, so the activity, not this
                // fragment, presents them.
                activityViewModel.actionButtons.value = viewModel.generateButtons(item)
            }
        }
        // Reads the fragment's binding field rather than the parameter, so a callback arriving
        // after the view is gone returns without scrolling.
        pvrSeriesAdapter.setOnItemWillBeExpanded { position ->
            val listView = this.binding?.list ?: return@setOnItemWillBeExpanded
            // Bring the item being expanded into view
            Rx.postToUI({ listView.smoothScrollToPosition(position) }, uiDisposables)
        }
    }

    private fun onPinUnlocked() {
        // Rebinds every row so each can redraw its lock state after an unlock. With 5 items this
        // notifies positions 0 through 4.
        Rx.postToUI(task = {
            pvrSeriesAdapter.notifyItemRangeChanged(0, pvrSeriesAdapter.itemCount)
        }, disposables = uiDisposables)
    }
}
