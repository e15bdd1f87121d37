/*
 * Maps a playable to the context its playback was asked for in. Live and timeshift playables both
 * count as broadcast events. No branch of this mapping gives PVR_EPISODE.
 */
package cz.garrolix.android.entities.context

import cz.garrolix.android.entities.playable.LivePlayable
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playable.PvrPlayable
import cz.garrolix.android.entities.playable.TsPlayable
import cz.garrolix.android.entities.playable.VodPlayable

/**
 * Where a playback was asked for, for the player's queue and statistics.
 */
enum class PlayContext { BROADCAST_EVENT, PVR_EVENT, PVR_EPISODE, VOD }

/**
 * VodTrailerPlayable extends VodPlayable, so trailers map to VOD. A playable of any other class
 * gives null.
 */
fun Playable.determinePlayContext(): PlayContext? = when (this) {
    is LivePlayable, is TsPlayable -> PlayContext.BROADCAST_EVENT
    is PvrPlayable -> PlayContext.PVR_EVENT
    is VodPlayable -> PlayContext.VOD
    else -> null
}
