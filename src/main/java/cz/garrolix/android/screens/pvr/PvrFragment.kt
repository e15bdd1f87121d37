/*
 * Shows the recordings list from PvrViewModel in a RecyclerView, swapping to an empty-state text
 * when the list is empty, and turns item taps into playback, navigation to a series screen or
 * action buttons. Data flows from the view model's LiveData into the injected adapter, and adapter
 * updates are posted through Rx.postToUI and tracked in uiDisposables. Those disposables and the
 * binding are released in onDestroyView. Taps on items whose channel is locked first post a PIN
 * dialog request on the main bus, and the action continues only from that dialog's success
 * callback.
 */
package cz.garrolix.android.screens.pvr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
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
import cz.garrolix.android.common.util.safeNavigate
import cz.garrolix.android.databinding.FragmentPvrBinding
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.extensions.isLocked
import cz.garrolix.android.entities.pvr.PvrItem
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.utils.ToastFactory
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import cz.garrolix.androidapi.exception.ErrorResponseException
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint(Fragment::class)
class PvrFragment : Hilt_PvrFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so observers reach it through a safe
     * call.
     */
    private var binding: FragmentPvrBinding? = null

    private val viewModel: PvrViewModel by viewModels()
    private val activityViewModel: MainActivityViewModel by activityViewModels()

    @Inject lateinit var pvrAdapter: PvrAdapter
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var pinBus: PinBus
    @Inject lateinit var errorManager: ErrorManager
    @Inject lateinit var toastFactory: ToastFactory
    @Inject lateinit var pinInfo: PinInfo

    /**
     * Holds the UI-thread posts and the PIN bus subscription. It is cleared rather than disposed
     * in onDestroyView, so the same container still accepts new disposables when the view is
     * created again.
     */
    private val uiDisposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPvrBinding.inflate(inflater, container, false).apply {
            emptyView.text = stringProvider.tr(Translation.RECORDINGS_NO_RECORDED_SERIES_EPISODES)
            setUpRecordingsList(this)
        }

        // The binding was assigned just above, so the non-null assertion cannot fail here.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeData()

        // Observers are registered before the load is requested.
        viewModel.loadPvr()
    }

    override fun onDestroyView() {
        Timber.d("#Pvr destroy view")
        super.onDestroyView()

        uiDisposables.clear()

        binding = null
    }

    private fun observeData() {

        viewModel.playMovieEvent.observe(viewLifecycleOwner) {
            val item = it.getOrNull()
            // A missing item or one whose playable cannot be played falls through to the toast
            // instead of posting a playback request.
            if (item != null && item.playable.canBePlayed) {
                mainRxBus.requestPlaybackEvent.post(
                    RequestPlaybackEvent(
                        item.playable,
                        PlayContext.PVR_EVENT,
                        PlayCollectorData.SourcePlayCollectorData(SourcePlay.PVR, item.playable.id)
                    )
                )
            } else {
                toastFactory.make(stringProvider.tr(Translation.YOU_CANT_PLAY_THIS_PROGRAM), Toast.LENGTH_LONG).show()
            }
        }

        viewModel.items.observe(viewLifecycleOwner) {
            // The adapter update is posted to the UI thread, while the list and empty-view
            // visibility below are changed right away.
            Rx.postToUI({
                pvrAdapter.items = it
            }, uiDisposables)

            binding?.run {
                // The two views are exclusive: with 0 items the list is gone and the empty text is
                // shown, and with 3 items it is the other way round.
                list.isGone = it.isEmpty()
                emptyView.isVisible = it.isEmpty()
            }
        }

        viewModel.freezeEvent.observe(viewLifecycleOwner) {
            Rx.postToUI({
                pvrAdapter.freezeItem(it)
            }, uiDisposables)
        }

        viewModel.unfreezeEvent.observe(viewLifecycleOwner) {
            Rx.postToUI({
                pvrAdapter.unfreezeItem(it)
            }, uiDisposables)
        }

        viewModel.errorEvent.observe(viewLifecycleOwner) {
            // The second argument tells translateError whether the error is an
            // ErrorResponseException.
            toastFactory.make(errorManager.translateError(it, it is ErrorResponseException), Toast.LENGTH_LONG).show()
        }

        // Unlocking the PIN changes which items are shown as locked
        pinBus.pinUnlockedEvent.subscribe {
            // This subscription is not tied to viewLifecycleOwner. It ends only when uiDisposables
            // is cleared in onDestroyView.
            refreshData()
        }.also { uiDisposables.add(it) }
    }

    private fun setUpRecordingsList(binding: FragmentPvrBinding) {
        binding.list.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = pvrAdapter
            setSpaceBetweenItems(resources.getDimensionPixelSize(R.dimen.pvr_records_spacing))
        }

        pvrAdapter.apply {
            setOnBackdropClickedListener {
                // For a locked channel the click action runs only from the PIN dialog's onSuccess
                // callback.
                if (it.channel.isLocked(pinInfo)) {
                    mainRxBus.showPinDialogEvent.post(PinArgs.ParentalLock.Action(
                        onSuccess = { onBackdropClicked(it) }
                    ))
                } else {
                    onBackdropClicked(it)
                }
            }
            setOnMoreInfoListener {
                // After a PIN unlock, showButtonDialog gets true, so it opens the left drawer and
                // delays the buttons.
                if (it.channel.isLocked(pinInfo)) {
                    mainRxBus.showPinDialogEvent.post(PinArgs.ParentalLock.Action(
                        onSuccess = { showButtonDialog(it, true) }
                    ))
                } else {
                    showButtonDialog(it)
                }
            }
            setOnItemWillBeExpanded { position ->
                Rx.postToUI({
                    // Scrolls the list so the item about to expand comes into view.
                    binding.list.smoothScrollToPosition(position)
                }, uiDisposables)
            }
        }
    }

    private fun showButtonDialog(item: PvrItem, openedAfterPinLockScreen: Boolean = false) {
        // Uses the fragment's lifecycleScope, not the view's, so the coroutine is cancelled only
        // when the fragment itself is destroyed.
        lifecycleScope.launch {
            if (openedAfterPinLockScreen) {
                mainRxBus.openLeftDrawerEvent.post()
            }
            // The wait is 1500 ms on the PIN path and 0 ms otherwise. After it, the generated
            // buttons are published through the activity view model's actionButtons.
            delay(if (openedAfterPinLockScreen) 1500L else 0L)
            activityViewModel.actionButtons.value = viewModel.generateButtons(item)
        }
    }

    private fun onBackdropClicked(item: PvrItem) {
        // Movies start playback, series open their own screen, and episodes do nothing on a
        // backdrop tap.
        when (item) {
            is PvrItem.OfMovie ->
                viewModel.playMovie(item)
            is PvrItem.OfSeries -> {
                val navOption = PvrFragmentDirections.actionPvrFragmentToPvrSeriesFragment(
                    item.series
                )
                safeNavigate(navOption)
            }
            is PvrItem.OfEpisode -> {
                // Nothing to do for episodes
            }
        }
    }

    private fun refreshData() {
        // Rebinds every row without reloading data, so the lock state is drawn again. For example,
        // with itemCount 10 this marks positions 0 through 9 as changed.
        Rx.postToUI({ pvrAdapter.notifyItemRangeChanged(0, pvrAdapter.itemCount) }, uiDisposables)
    }
}
