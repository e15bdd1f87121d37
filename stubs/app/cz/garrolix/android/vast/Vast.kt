// Stand-in (stubs/): the VAST ad SDK that these classes drive is not part of this build, so no
// ads are fetched or shown; the app's calls land here.
package cz.garrolix.android.vast

import cz.garrolix.android.entities.playable.BroadcastPlayable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class VastManager @Inject constructor() {
    fun updateAds(force: Boolean) = Unit
}

/**
 * How far back a broadcast may be moved without an ad.
 */
@Singleton
class VastFreeSeek @Inject constructor() {
    var freeSeekSeconds: Int? = null
        private set

    fun update(playable: BroadcastPlayable, freeSeekSeconds: Int?) {
        this.freeSeekSeconds = freeSeekSeconds
    }
}

@Singleton
class VastPreRoll @Inject constructor() {
    fun update(playable: BroadcastPlayable) = Unit
}
