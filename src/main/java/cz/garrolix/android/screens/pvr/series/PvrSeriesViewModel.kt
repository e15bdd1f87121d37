/*
 * Lists the episodes of one series rule and deletes single episodes. initialize must run before
 * load, because load reads the rule id from seriesInfo. A delete raises freeze, unfreezes on
 * either outcome and reloads the whole episode list on success; subscriptions are cleared in
 * onCleared.
 */
package cz.garrolix.android.screens.pvr.series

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
import cz.garrolix.android.entities.pvr.PvrItem
import cz.garrolix.android.entities.pvr.PvrSeriesInfo
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.PvrRepository
import cz.garrolix.android.repository.channel.ChannelRepository
import cz.garrolix.android.screens.detail_old.adapter.ActionButtonWrapper
import cz.garrolix.android.screens.pvr.closingSheet
import cz.garrolix.android.screens.pvr.episodesOf
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import javax.inject.Inject

/**
 * The recorded episodes of one series.
 */
@HiltViewModel
class PvrSeriesViewModel @Inject constructor(
    private val pvrRepository: PvrRepository,
    private val channelRepository: ChannelRepository,
    private val playableFactory: PlayableFactory,
    private val stringProvider: StringProvider,
    private val mainRxBus: MainRxBus
) : ViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * lateinit: reading it before initialize throws, and load reads it once both requests have
     * returned.
     */
    private lateinit var seriesInfo: PvrSeriesInfo

    val items = MutableLiveData<List<PvrItem>>()
    val freezeEvent = SingleLiveEvent.Data<PvrItem>()
    val unfreezeEvent = SingleLiveEvent.Data<PvrItem>()
    val errorEvent = SingleLiveEvent.Data<Throwable>()

    fun initialize(seriesInfo: PvrSeriesInfo) {
        this.seriesInfo = seriesInfo
    }

    fun load() {
        // Fetches the full recording list each time and filters it with episodesOf, so the rows
        // are newest first and empty once the series has no records left.
        Rx.subscribeSingle(
            Single.zip(pvrRepository.getPvr(), channelRepository.getChannels(), BiFunction { pvr: Pvr, channels: List<Channel> ->
                episodesOf(pvr, seriesInfo.ruleId, channels, playableFactory)
            }),
            { items.value = it }, { errorEvent.call(it) }, disposables
        )
    }

    /**
     * The actions of an episode's sheet: delete it, or cancel.
     */
    fun generateButtons(item: PvrItem.OfEpisode): List<ActionButtonWrapper> = listOf(
        ActionButtonWrapper(R.drawable.ic_detail_delete, stringProvider.tr(Translation.DELETE_EPISODE)) { deleteEpisode(item) }
    ).closingSheet(mainRxBus, stringProvider)

    /**
     * Deletes one episode's recording; the row is frozen meanwhile.
     */
    fun deleteEpisode(item: PvrItem.OfEpisode) {
        // Freezing first dims the row while the delete runs; both callbacks below unfreeze it
        // before anything else.
        freezeEvent.call(item)
        Rx.subscribeSingle(pvrRepository.deleteRecord(item.episode.record.id), {
            unfreezeEvent.call(item)
            // A successful delete reloads the list rather than removing the row locally.
            load()
        }, {
            unfreezeEvent.call(item)
            errorEvent.call(it)
        }, disposables)
    }

    override fun onCleared() {
        // Clearing disposes all running loads and deletes, so their callbacks no longer run.
        disposables.clear()
        super.onCleared()
    }
}
