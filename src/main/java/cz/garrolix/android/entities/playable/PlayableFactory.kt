/*
 * Creates every kind of Playable and converts playables to and from a PlayableParcelable. parcel()
 * chooses a kind string from the playable's class. It then serialises a Parts holder of the
 * channel, programme, record or VOD entry to JSON with its own MoshiParser. fromPlayableParcelable
 * parses that JSON back into Parts and rebuilds the class the kind names. Live playables get the
 * channel's current programme from PlayableLiveDataProvider, at the time TimeInfo reports as now.
 */
package cz.garrolix.android.entities.playable

import android.os.Parcelable
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.entities.parser.MoshiParser
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.entities.pvr.Record
import cz.garrolix.android.entities.vod.VodEntry
import javax.inject.Inject
import javax.inject.Singleton
import org.joda.time.DateTime

/**
 * The programme on a channel at a time, as far as the app knows it.
 */
interface PlayableLiveDataProvider {
    fun getCurrentLiveProgram(channel: Channel, liveTime: DateTime): Program?
}

@Singleton
class PlayableFactory @Inject constructor(
    private val playableLiveDataProvider: PlayableLiveDataProvider,
    private val timeInfo: TimeInfo
) {
    /**
     * The programme is looked up once, at timeInfo.now, and stays fixed on the playable. It is
     * null when the provider knows no programme.
     */
    fun createLivePlayable(channel: Channel): Playable =
        LivePlayable(channel, playableLiveDataProvider.getCurrentLiveProgram(channel, timeInfo.now))

    fun createTsPlayable(channel: Channel?, program: Program): Playable = TsPlayable(channel, program)

    fun createPvrPlayable(record: Record, channel: Channel?): Playable = PvrPlayable(record, channel)

    @JvmOverloads
    fun createVodPlayable(vodEntry: VodEntry, isTrailer: Boolean = false): Playable =
        if (isTrailer) VodTrailerPlayable(vodEntry) else VodPlayable(vodEntry)

    /**
     * The cast throws ClassCastException for any Parcelable not made by parcel(). Each !! throws
     * if the JSON lacks the part that kind needs. An unknown kind falls to the else branch and
     * becomes a VodPlayable, as "vod" does. Parts does not hold the start position, so a rebuilt
     * playable starts at 0.
     */
    fun fromPlayableParcelable(parcelable: Parcelable): Playable {
        val data = parcelable as PlayableParcelable
        val parts = parser.parse(data.json, Parts::class.java)
        return when (data.kind) {
            LIVE -> LivePlayable(parts.channel!!, parts.program)
            TS -> TsPlayable(parts.channel, parts.program!!)
            PVR -> PvrPlayable(parts.record!!, parts.channel)
            TRAILER -> VodTrailerPlayable(parts.vodEntry!!)
            else -> VodPlayable(parts.vodEntry!!)
        }
    }

    /**
     * What a playable is made of, as it travels in a PlayableParcelable.
     */
    internal data class Parts(
        val channel: Channel? = null,
        val program: Program? = null,
        val record: Record? = null,
        val vodEntry: VodEntry? = null
    )

    companion object {
        private const val LIVE = "live"
        private const val TS = "ts"
        private const val PVR = "pvr"
        private const val VOD = "vod"
        private const val TRAILER = "trailer"
        /**
         * A separate parser instance, so parcel() can be called from the playables themselves and
         * fromPlayableParcelable works without the injected parser.
         */
        private val parser = MoshiParser()

        internal fun parcel(playable: Playable): PlayableParcelable {
            // VodTrailerPlayable is tested before VodPlayable because it is a subclass. In the
            // other order, a trailer would be tagged "vod" and rebuilt as the full title.
            val (kind, parts) = when (playable) {
                is LivePlayable -> LIVE to Parts(playable.channel, playable.program)
                is TsPlayable -> TS to Parts(playable.channel, playable.program)
                is PvrPlayable -> PVR to Parts(playable.channel, record = playable.record)
                is VodTrailerPlayable -> TRAILER to Parts(vodEntry = playable.vodEntry)
                is VodPlayable -> VOD to Parts(vodEntry = playable.vodEntry)
                else -> throw IllegalArgumentException("Unknown playable $playable")
            }
            // For example, a TsPlayable becomes kind "ts", with JSON holding its channel and
            // programme.
            return PlayableParcelable(kind, parser.toJson(parts, Parts::class.java))
        }
    }
}
