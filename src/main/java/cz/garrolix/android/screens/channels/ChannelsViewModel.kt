/*
 * Keeps a periodically refreshed list of TV or radio channel items for the channel screen and
 * reacts to taps and long presses on them. `init` stores the channel type and subscribes to bus
 * events, and each event restarts the refresh loop through `setChannelsRefresh`. Each pass fetches
 * channels from the repository on the IO dispatcher. It converts them on the Default dispatcher,
 * passing along the id of the channel now playing, and publishes the result to `channels`. `init`
 * must run before any refresh, because `type` is only set there.
 */
package cz.garrolix.android.screens.channels

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.common.util.PinBus
import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.playable.BroadcastPlayable
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.entities.playable.PlayableLiveDataProvider
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.repository.channel.ChannelRepository
import cz.garrolix.android.screens.channels.adapters.ChannelItem
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.rx2.await
import org.joda.time.DateTime
import timber.log.Timber

@HiltViewModel
class ChannelsViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val channelRepository: ChannelRepository,
    internal val timeInfo: TimeInfo,
    private val pinBus: PinBus,
    private val mainRxBus: MainRxBus,
    internal val pinInfo: PinInfo,
    private val playableFactory: PlayableFactory,
    private val stringProvider: StringProvider,
    private val mediaController: MediaController,
    internal val playableLiveDataProvider: PlayableLiveDataProvider
) : ViewModel() {

    /**
     * Only one refresh loop is tracked; each call to `setChannelsRefresh` cancels the previous job
     * and stores the new one here.
     */
    private var refreshChannelsJob: Job? = null

    /**
     * Set by `init`; a refresh that runs before `init` throws when `checkChannels` reads it.
     */
    private lateinit var type: Channel.ChannelType

    /**
     * Starts empty and is replaced as a whole after every check, with an empty list when fetching
     * or processing fails.
     */
    private val _channels = MutableStateFlow<List<ChannelItem>>(emptyList())
    val channels: StateFlow<List<ChannelItem>> = _channels

    /**
     * Holds the bus subscriptions made in `init`; it is cleared in `onCleared` and again on each
     * `init`.
     */
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun init(
        type: Channel.ChannelType,
    ) {
        this.type = type
        // Clearing before subscribing keeps a repeated `init` from adding a second set of
        // subscriptions, each of which would restart the loop.
        disposables.clear()
        disposables.addAll(
            pinBus.pinUnlockedEvent.subscribe {
                // Pin unlocks and playback changes refresh without the 500 ms wait, while the
                // playlist and EPG events use the debounced default.
                setChannelsRefresh(false)
            },
            mainRxBus.playlistParsedEvent.subscribe {
                setChannelsRefresh()
            },
            mainRxBus.epgParsedEvent.subscribe {
                setChannelsRefresh()
            },
            mainRxBus.playbackChangedEvent.subscribe {
                setChannelsRefresh(false)
            },
        )
    }

    /**
     * Starts a loop of checking, waiting 2 minutes and checking again until cancelled. With
     * debounce on, the first result arrives after about 500 ms plus fetch time, and later ones
     * about every 2 minutes after that.
     */
    fun setChannelsRefresh(debounce: Boolean = true) {
        cancelChannelsRefresh()
        refreshChannelsJob = viewModelScope.launch {
            while (isActive) {
                checkChannels(debounce)
                delay(2 * 60 * 1000) // 2 min
            }
        }
    }

    /**
     * The cancelled job stays referenced, so cancelling twice is harmless.
     */
    fun cancelChannelsRefresh() {
        refreshChannelsJob?.cancel()
    }

    private suspend fun checkChannels(debounce: Boolean = true) {
        if (debounce) {
            delay(500) // debounce
        }
        // Any throwable from the request or from processing is logged and turned into an empty
        // list.
        val epgData = try {
            val request = getChannelsRequest(type)
            withContext(Dispatchers.IO) { request.await() }
                .processChannelsData()
        } catch (e: Throwable) {
            Timber.e(e)
            emptyList()
        }
        // An empty result adds a 1 second pause before it is published.
        if (epgData.isEmpty()) {
            delay(1000)
        }
        _channels.value = epgData
    }

    private suspend fun List<Channel>.processChannelsData(): List<ChannelItem> {
        // The active channel id is read before switching to the Default dispatcher, so the media
        // controller is queried on the calling coroutine's thread.
        val activeChannelId = getActiveChannelId()
        return withContext(Dispatchers.Default) {
            processChannelsDataItems(
                data = this@processChannelsData,
                viewModel = this@ChannelsViewModel,
                activeChannelId = activeChannelId
            )
        }
    }

    /**
     * Null when nothing is playing or the current playable is not a broadcast.
     */
    private fun getActiveChannelId() =
        (mediaController.playback?.playable as? BroadcastPlayable)
            ?.channel?.id

    private fun getChannelsRequest(type: Channel.ChannelType) =
        when (type) {
            // `RADIO` loads radio channels; every other type loads TV channels.
            Channel.ChannelType.RADIO ->
                channelRepository.getRadioChannels()
            else ->
                channelRepository.getTvChannels()
        }

    internal fun itemShortAction(channel: Channel) {
        // Unlocked channels start playback at once, tagged as coming from the channel list.
        if (channel.locked == Channel.Locked.NONE) {
            val playable = createLivePlayable(channel)
            mainRxBus.requestPlaybackEvent.post(
                RequestPlaybackEvent(
                    playable,
                    PlayContext.BROADCAST_EVENT,
                    PlayCollectorData.SourcePlayCollectorData(
                        SourcePlay.CHANNEL_LIST,
                        playable.getId()
                    )
                )
            )
        } else if (channel.locked == Channel.Locked.PIN && !pinInfo.isPinUnlocked()) {
            // A PIN-locked channel whose PIN is not yet unlocked opens the PIN dialog with the
            // parcelized live playable. Any remaining case shows `channel.lockedMessage` as a long
            // toast.
            mainRxBus.showPinDialogEvent.post(
                PinArgs.ParentalLock.Content(
                    playable = createLivePlayable(channel).parcelize(),
                    screenType = ScreenType.VIDEO,
                    sourcePlay = SourcePlay.CHANNEL_LIST
                )
            )
        } else {
            Toast.makeText(appContext, channel.lockedMessage, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns true when a toast was shown, marking the long press as handled. "vodafone" is
     * checked first because it also differs from "cable" and would otherwise get the outside-home
     * message.
     */
    internal fun itemLongAction(channel: Channel): Boolean {
        when {
            channel.availability == "vodafone" -> Toast.makeText(
                appContext, stringProvider.tr(Translation.CAN_BE_WATCHED_OVER_THE_VODAFONE_CZ_PARTNER_NETWORK),
                Toast.LENGTH_LONG
            ).show()

            channel.availability != "cable" -> Toast.makeText(
                appContext, stringProvider.tr(Translation.CAN_BE_WATCHED_OUTSIDE_OF_YOUR_HOME),
                Toast.LENGTH_LONG
            ).show()

            else -> return false
        }
        return true
    }

    /**
     * Formats start and end in the default time zone, e.g. a program from 20:00 to 21:30 gives
     * "20:00 - 21:30"; a null program gives null.
     */
    internal fun getTimeRange(program: Program?): String? {
        return if (program != null) {
            "${
                DateTime(program.startTime.millis).toString("HH:mm")
            } - ${
                DateTime(program.endTime.millis).toString("HH:mm")
            }"
        } else null
    }

    /**
     * Percent of the program elapsed, e.g. start 20:00, duration 60 min, now 20:15 gives 15*100/60
     * = 25. The value is not clamped, so it is negative before the start and above 100 after the
     * end.
     */
    internal fun getChannelProgress(program: Program?): Int? {
        return if (program != null) {
            val duration = program.duration.millis
            // Zero duration returns null instead of dividing by zero.
            if (duration != 0L) {
                ((timeInfo.getNow().millis - program.startTime.millis) * 100 / duration).toInt()
            } else null
        } else null
    }

    private fun createLivePlayable(channel: Channel) =
        playableFactory.createLivePlayable(channel)
}
