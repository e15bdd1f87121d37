/*
 * Loads recordings and channels together and turns them into rows: one row per series rule, then
 * single films, each group newest first. The screen observes items and the one-shot events; a
 * delete raises freeze, runs the request, raises unfreeze on either outcome and reloads on
 * success. Playing a film fetches the recordings again to check that its record still exists.
 * Every subscription goes into one CompositeDisposable, cleared in onCleared.
 */
package cz.garrolix.android.screens.pvr

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.R
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.pvr.Pvr
import cz.garrolix.android.entities.pvr.PvrEpisode
import cz.garrolix.android.entities.pvr.PvrItem
import cz.garrolix.android.entities.pvr.PvrSeriesInfo
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.PvrRepository
import cz.garrolix.android.repository.channel.ChannelRepository
import cz.garrolix.android.screens.detail_old.adapter.ActionButtonWrapper
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import javax.inject.Inject

/**
 * The recordings list: films one by one, a series as one row (its rule) holding its episodes.
 */
@HiltViewModel
class PvrViewModel @Inject constructor(
    private val pvrRepository: PvrRepository,
    private val channelRepository: ChannelRepository,
    private val playableFactory: PlayableFactory,
    private val stringProvider: StringProvider,
    private val mainRxBus: MainRxBus
) : ViewModel() {
    private val disposables = CompositeDisposable()

    val items = MutableLiveData<List<PvrItem>>()
    /**
     * Carries the refreshed film on success, or the failure of either the lookup or the request.
     */
    val playMovieEvent = SingleLiveEvent.Data<Result<PvrItem.OfMovie>>()
    val freezeEvent = SingleLiveEvent.Data<PvrItem>()
    val unfreezeEvent = SingleLiveEvent.Data<PvrItem>()
    val errorEvent = SingleLiveEvent.Data<Throwable>()

    fun loadPvr() {
        // Each call subscribes anew, so overlapping loads each set items and the one that finishes
        // last wins.
        Rx.subscribeSingle(loadItems(), { items.value = it }, { errorEvent.call(it) }, disposables)
    }

    /**
     * Plays the film if the server still holds its recording.
     */
    fun playMovie(item: PvrItem.OfMovie) {
        // The record is matched by id in a fresh list; a match rebuilds the playable from the
        // fresh record and the kept channel, and no match fails with NoSuchElementException.
        Rx.subscribeSingle(pvrRepository.getPvr(), { pvr ->
            playMovieEvent.call(pvr.records.find { it.id == item.record.id }
                ?.let { Result.success(item.copy(record = it, playable = playableFactory.createPvrPlayable(it, item.channel))) }
                ?: Result.failure(NoSuchElementException("No recording ${item.record.id}")))
        }, { playMovieEvent.call(Result.failure(it)) }, disposables)
    }

    /**
     * The actions of a row's sheet: a film plays or is deleted, a series is deleted with its
     * episodes.
     */
    fun generateButtons(item: PvrItem): List<ActionButtonWrapper> = listOfNotNull(
        (item as? PvrItem.OfMovie)?.let { ActionButtonWrapper(R.drawable.ic_content_detail_play, stringProvider.tr(Translation.PLAY)) { playMovie(it) } },
        ActionButtonWrapper(R.drawable.ic_detail_delete, stringProvider.tr(Translation.REMOVE_RECORDED)) { deleteRecording(item) }
    ).closingSheet(mainRxBus, stringProvider)

    /**
     * Deletes a film's recording, or a series with its episodes; the row is frozen meanwhile.
     */
    fun deleteRecording(item: PvrItem) {
        val request = when (item) {
            is PvrItem.OfMovie -> pvrRepository.deleteRecord(item.record.id)
            is PvrItem.OfEpisode -> pvrRepository.deleteRecord(item.episode.record.id)
            is PvrItem.OfSeries -> pvrRepository.deleteRule(item.series.ruleId, true)
        }
        // Raised before subscribing, so the row is dimmed while the request runs; both callbacks
        // below unfreeze it.
        freezeEvent.call(item)
        Rx.subscribeSingle(request, {
            unfreezeEvent.call(item)
            // Reloading after success drops the deleted recording from the list.
            loadPvr()
        }, {
            unfreezeEvent.call(item)
            errorEvent.call(it)
        }, disposables)
    }

    /**
     * zip emits only when both requests succeed; an error from either one fails the whole load.
     */
    private fun loadItems(): Single<List<PvrItem>> =
        Single.zip(pvrRepository.getPvr(), channelRepository.getChannels(), BiFunction { pvr: Pvr, channels: List<Channel> ->
            val byId = channels.associateBy { it.id }
            // Sorting before partition keeps each half newest first. For example, records A (rule
            // 7), B (no rule) and C (rule 7), already newest first, give episodes [A, C] and
            // movies [B].
            val (episodes, movies) = pvr.records.sortedByDescending { it.program.startTime }.partition { it.ruleId != null }
            // groupBy keeps the order in which keys first appear, so series are ordered by their
            // newest episode, and first() is the newest record, which supplies the channel and the
            // name. The name falls back to the programme title, then to an empty string.
            val series = episodes.groupBy { it.ruleId!! }.map { (ruleId, records) ->
                val channel = byId[records.first().program.channelId]
                PvrItem.OfSeries(PvrSeriesInfo(ruleId, records.first().seriesName ?: records.first().program.title.orEmpty(), records.size), channel)
            }
            // All series rows come before all films, whatever their dates; a channel id missing
            // from the channel list gives a null channel.
            series + movies.map {
                val channel = byId[it.program.channelId]
                PvrItem.OfMovie(it, playableFactory.createPvrPlayable(it, channel), channel)
            }
        })

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}

/**
 * The episodes of a recorded series, newest first.
 */
internal fun episodesOf(pvr: Pvr, ruleId: Long, channels: List<Channel>, playableFactory: PlayableFactory): List<PvrItem.OfEpisode> {
    // Uses the same sort and channel lookup as the list, and returns an empty list when no record
    // has this rule, for example after its last episode was deleted.
    val byId = channels.associateBy { it.id }
    return pvr.records.filter { it.ruleId == ruleId }.sortedByDescending { it.program.startTime }.map {
        val channel = byId[it.program.channelId]
        PvrItem.OfEpisode(PvrEpisode(it, playableFactory.createPvrPlayable(it, channel)), channel)
    }
}

/**
 * The rows of an action sheet close it before their action, and a last Cancel row closes it.
 */
internal fun List<ActionButtonWrapper>.closingSheet(mainRxBus: MainRxBus, stringProvider: StringProvider) =
    map { button -> button.copy { mainRxBus.hideActionsBottomSheetEvent.post(); button.onClick() } } +
        ActionButtonWrapper(R.drawable.ic_detail_action_cancel, stringProvider.tr(Translation.CANCEL)) { mainRxBus.hideActionsBottomSheetEvent.post() }
