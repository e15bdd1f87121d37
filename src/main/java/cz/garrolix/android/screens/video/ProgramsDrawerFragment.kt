/*
 * Lists the day's EPG programmes for the channel of the current broadcast playback. On view
 * creation it loads for the controller's current playback, and it loads again whenever the bus
 * reports a playback change. An absent or non-broadcast playback leaves the list as it was. Each
 * row shows the poster, the title, an HH:mm span and a 0–100 progress through the programme. A tap
 * posts an open-detail event on the bus, and all subscriptions are cleared with the view.
 */
package cz.garrolix.android.screens.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import cz.garrolix.android.R
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.model.Playback
import cz.garrolix.android.common.rx.Rx.Companion.subscribeSingle
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.components.view.adapter.ArrayRecyclerAdapter
import cz.garrolix.android.databinding.ProgramGroupRowBinding
import cz.garrolix.android.entities.context.DetailContext
import cz.garrolix.android.entities.playable.BroadcastPlayable
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.mobile.core.event.OpenDetailEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.EpgRepository
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import timber.log.Timber

/**
 * The right drawer during a playback: the playing channel's programmes of the day. A tap opens the
 * programme's detail as one tapped in the guide does.
 */
@AndroidEntryPoint(Fragment::class)
class ProgramsDrawerFragment : Hilt_ProgramsDrawerFragment() {
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var epgRepository: EpgRepository
    @Inject lateinit var mediaController: MediaController
    @Inject lateinit var timeInfo: TimeInfo

    private val disposables = CompositeDisposable()
    /**
     * The adapter belongs to the fragment rather than the view, so it keeps its items when the
     * view is recreated.
     */
    private val adapter = ProgramsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ProgramsDrawerFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The detail opens in the EPG broadcast context, with the EPG as the play source and the
        // programme's event id passed to the collector.
        adapter.setOnItemClickListener { program, _, _, _ ->
            mainRxBus.openOldDetailEvent.post(OpenDetailEvent(program, DetailContext.BROADCAST_FROM_EPG,
                PlayCollectorData.SourcePlayCollectorData(SourcePlay.EPG, program.eventId)))
        }
        // Loads at once for what already plays rather than waiting for the next change event.
        load(mediaController.playback)
        disposables.add(mainRxBus.playbackChangedEvent.subscribe { load(it.orElse(null)) })
    }

    private fun load(playback: Playback?) {
        // When there is no playback or the playable isn't a broadcast, the method returns early
        // and the list keeps the previous channel's programmes.
        val channel = (playback?.playable as? BroadcastPlayable)?.channel ?: return
        // The day begins at the start of the day of timeInfo.now. The result is a map keyed by
        // channel id, and a missing key clears the list. Failures are only logged.
        subscribeSingle(epgRepository.getChannelDayEpg(channel, timeInfo.now.withTimeAtStartOfDay()),
            { adapter.update(it[channel.id].orEmpty()) }, { Timber.w(it, "Programmes of ${channel.id}") }, disposables)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private inner class ProgramsAdapter : ArrayRecyclerAdapter<Program, ProgramGroupRowBinding>() {
        override fun getItemLayoutRes() = R.layout.program_group_row

        override fun onItemBind(item: Program, position: Int, binding: ProgramGroupRowBinding) {
            Glide.with(binding.image).load(item.poster).into(binding.image)
            binding.title.text = item.title
            binding.time.text = "${item.startTime.toString("HH:mm")} - ${item.endTime.toString("HH:mm")}"
            // Example: a 60-minute programme that started 15 minutes ago gives 15*100/60 = 25. The
            // duration is floored at 1 ms, so the division can't be by zero. Programmes not yet
            // started give negative values and finished ones exceed 100; both are clamped.
            binding.progress.progress = ((timeInfo.now.millis - item.startTime.millis) * 100 / item.duration.millis.coerceAtLeast(1)).toInt().coerceIn(0, 100)
        }
    }
}
