/*
 * Requests HLS time-shift streams for a guide programme or a PVR recording. Each request also
 * carries the device capabilities and the saved Wi-Fi stream quality, and the API's stream is
 * narrowed to a Single.
 */
package cz.garrolix.android.repository

import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.entities.playbase.TimeShift
import cz.garrolix.android.entities.pvr.Record
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.androidapi.Api
import cz.garrolix.androidapi.model.Capabilities
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Provider

/**
 * Streams of programmes and recordings from their start.
 */
class TimeShiftRepository @Inject constructor(
    private val api: Api,
    private val preferences: Preferences,
    @Named("mainDeviceCapabilities") private val capabilities: Provider<Capabilities>
) {
    /**
     * Capabilities are read from the Provider at each call, not at construction. The quality
     * string is parsed with toIntOrNull, so the default "40" is sent as 40 and a non-numeric value
     * is sent as null.
     */
    fun getEventTimeShift(program: Program, isChromecast: Boolean = false): Single<TimeShift> =
        api.getTimeShift(program.eventId.orEmpty(), FORMAT, FORMAT, null, capabilities.get().capabilities,
            preferences.wifiStreamQuality?.toIntOrNull(), isChromecast, false).singleOrError()

    /**
     * Same request shape for a recording, keyed by its id. singleOrError fails if the stream ends
     * empty or emits more than one item.
     */
    fun getRecordTimeShift(record: Record, isChromecast: Boolean = false): Single<TimeShift> =
        api.getRecordTimeShift(record.id, FORMAT, FORMAT, null, capabilities.get().capabilities,
            preferences.wifiStreamQuality?.toIntOrNull(), isChromecast).singleOrError()

    private companion object {
        const val FORMAT = "m3u8"
    }
}
