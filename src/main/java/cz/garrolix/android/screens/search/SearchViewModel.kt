/*
 * Turns typed search text into grouped result sections for a search screen, and forwards play and
 * detail requests to an app-wide event bus. searchQuery waits, then either resets to the empty
 * state or asks the content repository to search. A successful result is flattened, grouped by
 * kind and posted to searchResults. The debounce job and the search job are shared state, and each
 * new query cancels both before launching. Play and detail requests fire resetFocusEvent first,
 * and playback goes through a PIN dialog when the playable is locked.
 */
package cz.garrolix.android.screens.search

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.api_content.ContentResult
import cz.garrolix.android.common.extensions.printHoursMinutesOrNull
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.android.entities.content.ChannelEdge
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.content.ContentEdge
import cz.garrolix.android.entities.content.LastAddedVodEdge
import cz.garrolix.android.entities.content.RemoteVodEdge
import cz.garrolix.android.entities.content.ShowMetaType
import cz.garrolix.android.entities.content.SearchContent
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.context.determinePlayContext
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.event.DetailEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.repository.ContentRepository
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    private val pinInfo: PinInfo,
    private val mainRxBus: MainRxBus,
    private val stringProvider: StringProvider,
) : ViewModel() {

    /**
     * Pending wait started by the latest searchQuery call; it is cancelled and replaced on every
     * call.
     */
    private var searchDebounceJob: Job? = null
    /**
     * A SupervisorJob keeps one failed search from cancelling the scope, so later searches can
     * still launch; as a child of the view model's job it ends with the view model.
     */
    private var searchSupervisorJob: CompletableJob = SupervisorJob(viewModelScope.coroutineContext[Job])
    private var searchScope: CoroutineScope = viewModelScope + searchSupervisorJob

    /**
     * Holds EmptyQuery at start and for an empty query, NoResults on error or no matches, and
     * otherwise Data with one list per section.
     */
    val searchResults = MutableLiveData<SearchResultWrapper>(SearchResultWrapper.EmptyQuery)

    val resetFocusEvent = SingleLiveEvent.Empty()

    /**
     * Repository search started after the wait; the next searchQuery call cancels it.
     */
    private var searchJob: Job? = null

    fun searchQuery(query: String) {
        searchDebounceJob?.cancel()
        searchJob?.cancel()
        searchDebounceJob = searchScope.launch {
            // Debounce: a newer query within 300 ms cancels this wait, so only the last query
            // typed gets searched. A newer query also cancels a search already launched, so an
            // older result never replaces a newer one.
            delay(300)
            checkQueryExecuteSearch(query)
        }
    }

    private fun checkQueryExecuteSearch(query: String) {
        // Only the exact empty string resets the screen; a query of spaces is sent to the
        // repository.
        if (query.isEmpty()) {
            searchOnEmptyQuery()
        } else {
            search(query)
        }
    }

    private fun search(query: String) {
        searchJob = searchScope.launch {
            when (val result = contentRepository.search(query)) {
                is ContentResult.Success -> {
                    searchOnSuccess(result)
                }
                is ContentResult.Error -> {
                    searchOnError()
                }
            }
        }
    }

    /**
     * Grouping runs on the Default dispatcher, so results are published with postValue rather than
     * by setting value.
     */
    private suspend fun searchOnSuccess(data: ContentResult.Success<SearchContent>) = withContext(Dispatchers.Default) {
        val dataList = mutableListOf<Any>()

        // Order of adding matters because groupBy keeps keys in first-seen order. For example,
        // remote VODs [show, movie] plus one channel give the sections TV_SHOWS, MOVIES, CHANNELS.
        if (data.data.remoteVodList.nodes.isNotEmpty()) dataList.addAll(data.data.remoteVodList.nodes)
        if (data.data.channelList.nodes.isNotEmpty()) dataList.addAll(data.data.channelList.nodes)
        if (data.data.liveList.nodes.isNotEmpty()) dataList.addAll(data.data.liveList.nodes)
        if (data.data.lastAddedVodList.nodes.isNotEmpty()) dataList.addAll(data.data.lastAddedVodList.nodes)

        if (dataList.isEmpty()) {
            searchResults.postValue(SearchResultWrapper.NoResults)
        } else {
            // A remote VOD with no node, no meta or another type falls into VODS. Any edge that is
            // not remote, last added or channel, such as a live edge, becomes PROGRAMS.
            val groupedData = dataList.groupBy {
                when (it) {
                    is RemoteVodEdge -> {
                        when (it.node?.showMeta?.type) {
                            ShowMetaType.MOVIE -> SearchListItem.MOVIES
                            ShowMetaType.SHOW -> SearchListItem.TV_SHOWS
                            else -> SearchListItem.VODS
                        }
                    }
                    is LastAddedVodEdge -> SearchListItem.MACHINERY
                    is ChannelEdge -> SearchListItem.CHANNELS
                    // live edges
                    else -> SearchListItem.PROGRAMS
                }
            }.mapValues { it.value.map { content -> content as ContentEdge } }

            searchResults.postValue(SearchResultWrapper.Data(groupedData))
        }
    }

    private fun searchOnError() {
        // Set directly because searchScope keeps the view model's main dispatcher.
        searchResults.value = SearchResultWrapper.NoResults
    }

    private fun searchOnEmptyQuery() {
        searchResults.value = SearchResultWrapper.EmptyQuery
    }

    fun playContent(content: Content) {
        resetFocusEvent.call()
        // When no playable can be built, nothing plays, but focus has still been reset.
        contentRepository.createLegacyLivePlayable(content)?.let(::play)
    }

    fun openDetail(content: Content) {
        resetFocusEvent.call()

        // Without an id no detail event is sent, though the focus reset above has already fired.
        val id = content.id ?: return
        // The third argument is a callback that posts openSearchEvent when it is invoked.
        mainRxBus.openDetailEvent.post(
            DetailEvent(
                id,
                PlayCollectorData.SourcePlayCollectorData(SourcePlay.SEARCH, id, content.showMeta?.mdbTitleID),
                { mainRxBus.openSearchEvent.post() }
            )
        )
    }

    private fun play(playable: Playable) {
        // A protected item plays only after the PIN is unlocked; otherwise the request goes to the
        // PIN dialog with the parcelized playable.
        if (playable.isPinProtected && !pinInfo.isPinUnlocked) {
            mainRxBus.showPinDialogEvent.post(
                    PinArgs.ParentalLock.Content(
                            playable.parcelize(),
                            ScreenType.VIDEO,
                            SourcePlay.SEARCH
                    )
            )
        } else {
            // When no play context can be derived, BROADCAST_EVENT is used.
            mainRxBus.requestPlaybackEvent.post(
                RequestPlaybackEvent(
                    playable,
                    playable.determinePlayContext() ?: PlayContext.BROADCAST_EVENT,
                    PlayCollectorData.SourcePlayCollectorData(SourcePlay.SEARCH, playable.id)
                )
            )
        }
    }

    @VisibleForTesting
    internal fun getTimeRange(content: Content?): String {
        // Only the first event counts, and a missing content, event, start or end counts as 0
        // seconds, the epoch. In a UTC zone, start 3600 and end 7200 give "01:00 - 02:00";
        // DateTime formats in the default zone.
        val startSeconds = content?.events?.nodes?.firstOrNull()?.start?.toLong() ?: 0L
        val endSeconds = content?.events?.nodes?.firstOrNull()?.end?.toLong() ?: 0L

        val start = DateTime(TimeUnit.SECONDS.toMillis(startSeconds)).toString("HH:mm")
        val end = DateTime(TimeUnit.SECONDS.toMillis(endSeconds)).toString("HH:mm")
        return "$start - $end"
    }

    @VisibleForTesting
    internal fun getMovieDuration(content: Content): String? {
        // Meta duration is in seconds, so 5400 becomes 5,400,000 ms. A missing or zero duration
        // returns null, and the formatter may also return null.
        val duration = content.showMeta?.duration?.toLong()?.let { Duration(TimeUnit.SECONDS.toMillis (it)) }
        return if (duration != null && duration != Duration.ZERO) duration.printHoursMinutesOrNull(stringProvider) else null
    }
}
