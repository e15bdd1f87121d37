package cz.garrolix.android.common.media.model

import cz.garrolix.android.entities.playable.BroadcastPlayable
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playable.VodPlayable
import cz.garrolix.android.entities.playbase.TimeShift

/**
 * A playable being played from a stream URL.
 */
abstract class Playback(open val playable: Playable, val url: String)

open class BroadcastPlayback(override val playable: BroadcastPlayable, url: String) : Playback(playable, url)

/**
 * A live channel. Once its programme's timeshift is known, the position can move back within it.
 */
class LivePlayback(playable: BroadcastPlayable, url: String) : BroadcastPlayback(playable, url) {
    var timeShift: TimeShift? = null
    var isTimeShiftInitialized = false
}

class TsPlayback(playable: BroadcastPlayable, url: String, val timeShift: TimeShift) : BroadcastPlayback(playable, url)

class PvrPlayback(playable: BroadcastPlayable, url: String) : BroadcastPlayback(playable, url)

class VodPlayback(override val playable: VodPlayable, url: String) : Playback(playable, url)
