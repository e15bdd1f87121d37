/*
 * Turns each kind of playable into a Playback that holds its stream URL. A live channel uses its
 * own channel URL with no request, while timeshifted programmes and recordings get their stream
 * from TimeShiftRepository and VOD titles get theirs from the Api, each awaited through awaitIO.
 * The isChromecast flag goes with every server request; the live branch makes no request.
 */
package cz.garrolix.android.common.media.loader

import cz.garrolix.android.common.extensions.awaitIO
import cz.garrolix.android.common.media.model.LivePlayback
import cz.garrolix.android.common.media.model.Playback
import cz.garrolix.android.common.media.model.PvrPlayback
import cz.garrolix.android.common.media.model.TsPlayback
import cz.garrolix.android.common.media.model.VodPlayback
import cz.garrolix.android.entities.playable.LivePlayable
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playable.PvrPlayable
import cz.garrolix.android.entities.playable.TsPlayable
import cz.garrolix.android.entities.playable.VodPlayable
import cz.garrolix.android.repository.TimeShiftRepository
import cz.garrolix.androidapi.Api
import cz.garrolix.androidapi.model.Capabilities
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Provider

/**
 * Finds the stream of a playable: a channel's own URL, or the server's stream of a programme,
 * recording or VOD title.
 */
class PlaybackLoader @Inject constructor(
    private val api: Api,
    private val timeShiftRepository: TimeShiftRepository,
    @Named("mainDeviceCapabilities") private val capabilities: Provider<Capabilities>
) {
    /**
     * The subtypes are tried in this order, and a playable of any other type throws
     * IllegalArgumentException. A channel without a URL also throws, naming the playable's id.
     * TsPlayback keeps the whole TimeShift as well as its URL.
     */
    suspend fun load(playable: Playable, isChromecast: Boolean = false): Playback = when (playable) {
        is LivePlayable -> LivePlayback(playable, requireNotNull(playable.channel?.url) { "No stream of ${playable.id}" })
        is TsPlayable -> timeShiftRepository.getEventTimeShift(playable.program!!, isChromecast).awaitIO()
            .let { TsPlayback(playable, it.url, it) }
        is PvrPlayable -> PvrPlayback(playable, timeShiftRepository.getRecordTimeShift(playable.record, isChromecast).awaitIO().url)
        is VodPlayable -> {
            // A VOD playable without an event fails here, before any request reaches the Api.
            val event = requireNotNull(playable.vodEvent) { "No stream of ${playable.id}" }
            // Capabilities are read through the Provider on every load, so the current value is
            // used. singleOrError fails unless the stream emits exactly one item.
            VodPlayback(playable, api.getVodEventStream(event, null, false, capabilities.get().capabilities, null, isChromecast)
                .singleOrError().awaitIO().url)
        }
        else -> throw IllegalArgumentException("Cannot play $playable")
    }
}
