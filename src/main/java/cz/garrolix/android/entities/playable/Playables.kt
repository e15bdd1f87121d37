/*
 * Implements Playable for each kind of stream and gives each one a Bundle form. BroadcastPlayable
 * derives title, poster, playability and PIN rules from the channel and programme; live, timeshift
 * and recording playables share it. VodPlayable derives the same things from a VOD entry and the
 * event it will play. Every parcelize() goes through PlayableFactory.parcel, which wraps the parts
 * as JSON in a PlayableParcelable.
 */
package cz.garrolix.android.entities.playable

import android.os.Parcelable
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.entities.pvr.Record
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.entities.vod.VodEvent
import kotlinx.parcelize.Parcelize

/**
 * A playable in a Bundle: its kind and its data as JSON.
 */
@Parcelize
data class PlayableParcelable(val kind: String, val json: String) : Parcelable

/**
 * Broadcast on a channel: live or back in time.
 */
abstract class BroadcastPlayable(val channel: Channel?, val program: Program?) : Playable {
    fun isRadio() = channel?.type == Channel.ChannelType.RADIO
    /**
     * The programme takes priority over the channel. A live playable with no current programme
     * shows the channel's name here and the channel's logo as its poster.
     */
    override fun getTitle() = program?.title ?: channel?.name
    override fun getPoster() = program?.poster ?: channel?.logo
    override fun getContentId() = program?.eventId
    /**
     * With no channel known, the playable counts as playable.
     */
    override fun getCanBePlayed() = channel?.allowed ?: true
    override fun isPinProtected() = channel?.locked == Channel.Locked.PIN
    /**
     * The start position is kept per instance and is not parcelled, so it resets to 0 after a
     * Bundle round trip.
     */
    private var startPositionMs = 0L
    override fun getStartPositionMs() = startPositionMs
    override fun setStartPositionMs(startPositionMs: Long) {
        this.startPositionMs = startPositionMs
    }
}

class LivePlayable(channel: Channel, program: Program? = null) : BroadcastPlayable(channel, program) {
    /**
     * The constructor takes a non-null Channel, so channel is set whenever this runs.
     */
    override fun getId() = channel!!.id
    override fun getCanBeResumed() = false
    override fun parcelize(): Parcelable = PlayableFactory.parcel(this)
}

/**
 * A programme of the guide from its start (timeshift).
 */
class TsPlayable(channel: Channel?, program: Program) : BroadcastPlayable(channel, program) {
    /**
     * The id is the event id, or an empty string when the programme has none.
     */
    override fun getId() = program!!.eventId.orEmpty()
    override fun getCanBeResumed() = true
    /**
     * The channel must also allow timeshift. With no channel, both checks pass: the allowed check
     * gives true, and null != false.
     */
    override fun getCanBePlayed() = super.getCanBePlayed() && channel?.timeshift != false
    override fun parcelize(): Parcelable = PlayableFactory.parcel(this)
}

/**
 * The programme comes from the record, so the title, poster and content id are those of the
 * recorded programme.
 */
class PvrPlayable(val record: Record, channel: Channel?) : BroadcastPlayable(channel, record.program) {
    override fun getId() = record.id.toString()
    override fun getCanBeResumed() = true
    override fun parcelize(): Parcelable = PlayableFactory.parcel(this)
}

/**
 * By default the first non-trailer event is played. An entry with no events, or with only
 * trailers, gets a null event and cannot be played.
 */
open class VodPlayable(val vodEntry: VodEntry, val vodEvent: VodEvent? = vodEntry.events.firstOrNull { !it.trailer }) : Playable {
    override fun getId() = vodEntry.id.toString()
    override fun getTitle() = vodEntry.name
    override fun getPoster() = vodEntry.poster
    override fun getContentId() = vodEntry.getContentId()
    override fun getCanBePlayed() = vodEvent != null
    override fun isPinProtected() = vodEntry.locked
    override fun getCanBeResumed() = true
    private var startPositionMs = 0L
    override fun getStartPositionMs() = startPositionMs
    override fun setStartPositionMs(startPositionMs: Long) {
        this.startPositionMs = startPositionMs
    }
    override fun parcelize(): Parcelable = PlayableFactory.parcel(this)
}

/**
 * Plays the first trailer event instead. An entry with no trailer gets a null event and cannot be
 * played.
 */
class VodTrailerPlayable(vodEntry: VodEntry) : VodPlayable(vodEntry, vodEntry.events.firstOrNull { it.trailer })
